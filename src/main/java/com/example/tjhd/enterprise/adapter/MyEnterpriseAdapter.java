/*
 * Shows a mixed list of enterprise-profile rows in a RecyclerView, where each row carries a type
 * code and a JSON string. getItemViewType reads the row's code and onCreateViewHolder inflates the
 * matching layout into one of seven holder kinds. onBindViewHolder parses that row's JSON for its
 * holder kind and fills text, visibility and Glide images. upDataList must first supply the rows
 * and three mode strings (type, status, work_type), which several bind branches compare against
 * fixed values. Image taps go through imageBrower to a full-screen pager, and the "other" rows
 * turn JSON-array text into URL lists for a nested TextFileAdapter, partly through getUrls.
 */
package com.example.tjhd.enterprise.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.example.image.ImagePagerActivity;
import com.example.image.NoScrollGridView;
import com.example.tjhd.R;
import com.example.tjhd.enterprise.MyEnterpriseActivity;
import com.example.tjhd.enterprise.bean.EnterpriseBean;
import com.example.tjhd.progress_fill.adapter.Image_File_GridAdapter;
import com.example.tjhd.project_details.adapter.TextFileAdapter;
import com.example.tjhd.project_details.adapter.TextFileData;
import com.example.utils.Utils_Json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的企业页面的适配器
 */
public class MyEnterpriseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows to show; null until upDataList is first called, and getItemCount reports zero until
     * then. Each row supplies both its view type code and the JSON its branch parses.
     */
    private ArrayList<EnterpriseBean> mData;
    private Activity context;
    /**
     * One set of Glide options shared by every image here: center crop, no fade animation, RGB_565
     * decoding (two bytes per pixel instead of four), a default placeholder while loading and an
     * error drawable when loading fails.
     */
    private RequestOptions mOptions = new RequestOptions().centerCrop().dontAnimate().format(DecodeFormat.PREFER_RGB_565)
            .placeholder(R.mipmap.icon_image_default).error(R.drawable.icon_image_error);
    /**
     * Compared with "1" in the user-info branch, where "1" hides the approval badge whatever the
     * status is. It must be set through upDataList before any user-info row binds, since equals is
     * called on it.
     */
    private String type;
    /**
     * Approval status text matched against the pending, approved and rejected values to choose the
     * user-info badge drawable.
     */
    private String status;
    /**
     * Business category that switches the enterprise-info and other rows between the
     * emergency-maintenance, materials-merchant and default layouts.
     */
    private String work_type;

    /**
     * The activity is used for Glide, for starting the image pager, for the nested layout
     * managers, and is cast to MyEnterpriseActivity when the apply button is tapped.
     */
    public MyEnterpriseAdapter(Activity context) {
        this.context = context;
    }

    /**
     * Replaces the whole data set and the three mode strings, then redraws. A null list becomes an
     * empty one, so later counts and binds see zero rows instead of null.
     */
    public void upDataList(ArrayList<EnterpriseBean> mData, String type,String status,String work_type) {
        if (mData == null) {
            mData = new ArrayList<>();
        }
        this.mData = mData;
        this.type = type;
        this.status = status;
        this.work_type = work_type;
        // A full data-set change rebinds every visible row, so new values of type, status or
        // work_type show even when the list itself is unchanged.
        notifyDataSetChanged();
    }

    /**
     * View type codes; each EnterpriseBean's getType must return one of these seven values for
     * onCreateViewHolder to find a layout.
     */
    public static final int USER_INFO = 0;
    public static final int BUSINESS_INFO = 1;
    public static final int ENTERPRISE_INFO = 2;
    public static final int EXAMPLE_CASE = 3;
    public static final int ENTER_APPLY = 4;
    public static final int FLOW_PATH = 5;
    public static final int OTHER = 6;

    /**
     * Maps each view type code to its layout and holder class. Inflation passes the parent with
     * attachToRoot false so RecyclerView attaches the view itself; a code outside 0 to 6 falls
     * through to the null return.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == USER_INFO) {
            return new UserInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_enter_userinfo, parent, false));
        } else if (viewType == BUSINESS_INFO) {
            return new BusinessInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_enter_businessinfo, parent, false));
        } else if (viewType == ENTERPRISE_INFO) {
            return new EnterpriseInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_enter_info, parent, false));
        } else if (viewType == EXAMPLE_CASE) {
            return new ExampleCaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_example_case, parent, false));
        } else if (viewType == ENTER_APPLY) {
            return new EnterApplyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_enter_apply, parent, false));
        } else if (viewType == FLOW_PATH) {
            return new FlowPathViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flow_path, parent, false));
        } else if (viewType == OTHER) {
            return new OtherViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_enterprise_other, parent, false));
        }
        return null;
    }

    /**
     * Dispatches on the holder's class rather than the type code, and each branch parses the JSON
     * shape it expects. JSON errors are swallowed, so a row with bad JSON binds with the
     * empty-string defaults declared at the top of its branch.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The case branch parses this as an array and the other data branches as an object; the
        // apply row does not read it.
        String json = mData.get(position).getJson();
        // 用户信息
        if (holder instanceof UserInfoViewHolder) {

            // Full-size front and back ID image URLs in that order, so index 0 is the front and
            // index 1 the back when the pager opens.
            final ArrayList<String> cardList = new ArrayList<>();
            String name = "";
            String phone = "";
            String idCard = "";
            String idFont = "";
            String idBack = "";
            try {
                JSONObject jsonObject = new JSONObject(json);

                name = Utils_Json.getStrVal(jsonObject, "contact");
                phone = Utils_Json.getStrVal(jsonObject, "contact_number");
                idCard = Utils_Json.getStrVal(jsonObject, "card");
                idFont = Utils_Json.getStrVal(jsonObject, "card_img_font");
                idBack = Utils_Json.getStrVal(jsonObject, "card_img_back");
                // URLs are added only after every field above was read; if the object fails to
                // parse, cardList stays empty.
                cardList.add("https://files.example/" + idFont);
                cardList.add("https://files.example/" + idBack);
            } catch (JSONException ignored) {
            }
            UserInfoViewHolder myHolder = (UserInfoViewHolder) holder;
            myHolder.tx_enter_userinfo_name.setText(name);
            myHolder.tx_enter_userinfo_phone.setText(phone);
            myHolder.tx_enter_userinfo_id.setText(idCard);

            // Thumbnails ask the file server for a fixed 100 by 100 resize through the query
            // string, while the pager gets the full-size URLs from cardList.
            Glide.with(context).load("https://files.example/" + idFont + "?x-oss-process=image/resize,m_fixed,h_100,w_100").apply(mOptions).into(myHolder.ima_idcard_font);
            Glide.with(context).load("https://files.example/" + idBack + "?x-oss-process=image/resize,m_fixed,h_100,w_100").apply(mOptions).into(myHolder.ima_idcard_back);
            // With type "1" the badge is always hidden; otherwise pending hides it, approved shows
            // the finish drawable and rejected shows the refuse drawable.
            if (type.equals("1")) {
                myHolder.ima_apply_type.setVisibility(View.GONE);
            } else {
                if (status.equals("待审核")){
                    myHolder.ima_apply_type.setVisibility(View.GONE);
                }else if (status.equals("已通过")){
                    myHolder.ima_apply_type.setVisibility(View.VISIBLE);
                    myHolder.ima_apply_type.setBackgroundResource(R.drawable.enter_apply_finish);
                }else if (status.equals("不通过")){
                    myHolder.ima_apply_type.setVisibility(View.VISIBLE);
                    myHolder.ima_apply_type.setBackgroundResource(R.drawable.enter_apply_refuse);
                }
            }
            ((UserInfoViewHolder) holder).ima_idcard_font.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Listeners are set on every bind so they capture this row's cardList; this
                    // one opens the pager at the front image, the back listener at index 1.
                    imageBrower(0, cardList);
                }
            });
            ((UserInfoViewHolder) holder).ima_idcard_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageBrower(1, cardList);
                }
            });
        }
        //主营业务
        else if (holder instanceof BusinessInfoViewHolder) {
            // This local type shadows the field of the same name and holds the JSON work_type, not
            // the value passed to upDataList.
            String type = "";
            String city = "";
            String mcity = "";
            String num = "";
            // Declared outside the try because the materials branch below reads product_labels
            // from the same parsed object.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
                type = Utils_Json.getStrVal(jsonObject, "work_type");
                num = Utils_Json.getStrVal(jsonObject, "engage_capacity");
                mcity = Utils_Json.getStrVal(jsonObject, "primary");
                // Secondary cities are joined with an ASCII comma, so ["A","B","C"] becomes
                // "A,B,C". An element that fails to read stops the join and keeps what was built
                // so far.
                JSONArray array = Utils_Json.getJSONArrayVal(jsonObject, "second");
                for (int i = 0; i < array.length(); i++) {
                    try {
                        if (i == 0) {
                            city = array.get(i).toString();
                        } else {
                            city = city + "," + array.get(i).toString();
                        }
                    } catch (JSONException e) {
                        break;
                    }
                }
            } catch (JSONException ignored) {
            }

            ((BusinessInfoViewHolder) holder).tx_business_info_type.setText(type);

            // Materials merchants reuse the quantity row for product names, hide the
            // secondary-city row and relabel the main-city row as service cities. Emergency
            // maintenance hides both the quantity and secondary rows. Every other category shows
            // both, with num as the capacity and city as the joined secondary list.
            if (type.equals("材料商家")) {
                ((BusinessInfoViewHolder) holder).re_business_info_num.setVisibility(View.VISIBLE);
                ((BusinessInfoViewHolder) holder).tx_business_info_city_head.setVisibility(View.GONE);
                ((BusinessInfoViewHolder) holder).tx_business_info_city.setVisibility(View.GONE);
                ((BusinessInfoViewHolder) holder).tx_business_info_mcity_head.setText("服务城市：");
                // Product label names replace num and are joined with a full-width comma, so
                // labels named X and Y give "X，Y". An entry that cannot be read as an object is
                // skipped and the loop goes on.
                JSONArray array = Utils_Json.getJSONArrayVal(jsonObject, "product_labels");
                num = "";
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject object = array.getJSONObject(i);
                        if (num.isEmpty()) {
                            num = Utils_Json.getStrVal(object, "name");
                        } else {
                            num = num + "，" + Utils_Json.getStrVal(object, "name");
                        }
                    } catch (JSONException ignored) {
                    }
                }
                ((BusinessInfoViewHolder) holder).tx_business_info_num_head.setText("主营商品：");
                ((BusinessInfoViewHolder) holder).tx_business_info_num.setText(num);
            }else if (type.equals("应急维保")) {
                ((BusinessInfoViewHolder) holder).re_business_info_num.setVisibility(View.GONE);
                ((BusinessInfoViewHolder) holder).tx_business_info_city_head.setVisibility(View.GONE);
                ((BusinessInfoViewHolder) holder).tx_business_info_city.setVisibility(View.GONE);
                ((BusinessInfoViewHolder) holder).tx_business_info_mcity_head.setText("主要城市：");
            } else {
                ((BusinessInfoViewHolder) holder).re_business_info_num.setVisibility(View.VISIBLE);
                ((BusinessInfoViewHolder) holder).tx_business_info_city_head.setVisibility(View.VISIBLE);
                ((BusinessInfoViewHolder) holder).tx_business_info_city.setVisibility(View.VISIBLE);
                ((BusinessInfoViewHolder) holder).tx_business_info_num_head.setText("承接体量：");
                ((BusinessInfoViewHolder) holder).tx_business_info_num.setText(num);
                ((BusinessInfoViewHolder) holder).tx_business_info_city.setText(city);
                ((BusinessInfoViewHolder) holder).tx_business_info_mcity_head.setText("主要城市：");
            }

            ((BusinessInfoViewHolder) holder).tx_business_info_mcity.setText(mcity);
        }
        //企业信息
        else if (holder instanceof EnterpriseInfoViewHolder) {
            // One single-URL list per document, so each image opens the pager on just that image
            // at index 0.
            final ArrayList<String> yyzzList = new ArrayList<>();
            final ArrayList<String> frsqsList = new ArrayList<>();
            final ArrayList<String> lwzzList = new ArrayList<>();
            final ArrayList<String> sgzzList = new ArrayList<>();
            final ArrayList<String> cardList = new ArrayList<>();
            final ArrayList<String> bankAccountLicenseList = new ArrayList<>();

            String name = "";
            String address = "";
            String legal = "";
            String yyzz = "";
            String frsqs = "";
            String fb = "";
            String lwzz = "";
            String sgzzFb = "";
            String sgzz = "";
            String card = "";
            // license_code is shown for every category, while bank_account_license appears only
            // for materials merchants.
            String licenseCode = "";
            String bankAccountLicense = "";

            try {
                JSONObject jsonObject = new JSONObject(json);
                name = Utils_Json.getStrVal(jsonObject, "enterprise_name");
                address = Utils_Json.getStrVal(jsonObject, "address");
                legal = Utils_Json.getStrVal(jsonObject, "leader");
                yyzz = Utils_Json.getStrVal(jsonObject, "license_img");
                frsqs = Utils_Json.getStrVal(jsonObject, "authorization_letter");
                card = Utils_Json.getStrVal(jsonObject, "leader_card_img");
                fb = Utils_Json.getStrVal(jsonObject, "is_labour");
                lwzz = Utils_Json.getStrVal(jsonObject, "labour");
                sgzz = Utils_Json.getStrVal(jsonObject, "construction");
                sgzzFb = Utils_Json.getStrVal(jsonObject, "is_construction");
                licenseCode = Utils_Json.getStrVal(jsonObject, "license_code");
                bankAccountLicense = Utils_Json.getStrVal(jsonObject, "bank_account_license");
                // These lists are filled only when the object parses; after a parse error they
                // stay empty.
                yyzzList.add("https://files.example/" + yyzz);
                frsqsList.add("https://files.example/" + frsqs);
                lwzzList.add("https://files.example/" + lwzz);
                sgzzList.add("https://files.example/" + sgzz);
                cardList.add("https://files.example/" + card);
                bankAccountLicenseList.add("https://files.example/" + bankAccountLicense);
            } catch (JSONException ignored) {
            }
            EnterpriseInfoViewHolder myHolder = (EnterpriseInfoViewHolder) holder;
            myHolder.mLicenseCodeTv.setText(licenseCode);
            // The field work_type, not the JSON, picks the document rows. Emergency maintenance
            // hides the bank licence and all labour and construction rows. Materials merchants
            // show only the bank licence. Other categories show the labour and construction flag
            // rows.
            if (work_type.equals("应急维保")){
                myHolder.mBankAccountLicenseLinear.setVisibility(View.GONE);
                myHolder.re_enter_info_fb.setVisibility(View.GONE);
                myHolder.re_enter_info_sgzz2.setVisibility(View.GONE);
                myHolder.re_enter_info_lwzz.setVisibility(View.GONE);
                myHolder.re_enter_info_sgzz.setVisibility(View.GONE);
            }else if(work_type.equals("材料商家")){
                myHolder.mBankAccountLicenseLinear.setVisibility(View.VISIBLE);
                myHolder.re_enter_info_fb.setVisibility(View.GONE);
                myHolder.re_enter_info_sgzz2.setVisibility(View.GONE);
                myHolder.re_enter_info_lwzz.setVisibility(View.GONE);
                myHolder.re_enter_info_sgzz.setVisibility(View.GONE);
                // The bank licence image loads only in this branch, but its click listener below
                // is set for every category.
                Glide.with(context).load("https://files.example/" + bankAccountLicense).apply(mOptions).into(myHolder.mBankAccountLicenseImage);
            }else {
                myHolder.mBankAccountLicenseLinear.setVisibility(View.GONE);
                myHolder.re_enter_info_fb.setVisibility(View.VISIBLE);
                myHolder.re_enter_info_sgzz2.setVisibility(View.VISIBLE);
                final String is_labour = fb;
                // A flag counts as present when it is non-empty and not "0": "1" shows "有" with
                // the labour certificate image, while "" or "0" shows "无" and hides the image row.
                if (!is_labour.isEmpty() && !is_labour.equals("0")) {
                    myHolder.tx_enter_info_fb.setText("有");
                    myHolder.re_enter_info_lwzz.setVisibility(View.VISIBLE);
                    Glide.with(context).load("https://files.example/" + lwzz).apply(mOptions).into(myHolder.ima_enter_info_lwzz);
                } else {
                    myHolder.tx_enter_info_fb.setText("无");
                    myHolder.re_enter_info_lwzz.setVisibility(View.GONE);
                }

                final String is_construction = sgzzFb;

                // Same rule as the labour flag, applied to the construction qualification flag and
                // its image.
                if (!is_construction.isEmpty() && !is_construction.equals("0")) {
                    myHolder.tx_enter_info_sgzz.setText("有");
                    myHolder.re_enter_info_sgzz.setVisibility(View.VISIBLE);
                    Glide.with(context).load("https://files.example/" + sgzz).apply(mOptions).into(myHolder.ima_enter_info_sgzz);
                } else {
                    myHolder.tx_enter_info_sgzz.setText("无");
                    myHolder.re_enter_info_sgzz.setVisibility(View.GONE);
                }
            }

            // card can arrive as the literal text "null", which is treated like an empty value and
            // hides both the image and its label.
            if (card.isEmpty() || card.equals("null")) {
                myHolder.mCardImage.setVisibility(View.GONE);
                myHolder.mCardTv.setVisibility(View.GONE);
            } else {
                myHolder.mCardImage.setVisibility(View.VISIBLE);
                myHolder.mCardTv.setVisibility(View.VISIBLE);
                Glide.with(context).load("https://files.example/" + card).apply(mOptions).into(myHolder.mCardImage);
            }


            myHolder.tx_enter_info_name.setText(name);
            myHolder.tx_enter_info_address.setText(address);
            myHolder.tx_enter_info_legal.setText(legal);
            // The business licence image loads for every category; the authorization letter row
            // below appears only when its path is non-empty.
            Glide.with(context).load("https://files.example/" + yyzz).apply(mOptions).into(myHolder.ima_enter_info_yyzz);
            if (frsqs.isEmpty()) {
                myHolder.re_enter_info_frsqs.setVisibility(View.GONE);
            } else {
                myHolder.re_enter_info_frsqs.setVisibility(View.VISIBLE);
                Glide.with(context).load("https://files.example/" + frsqs).apply(mOptions).into(myHolder.ima_enter_info_frsqs);
            }
            // All image listeners are set again on every bind, including those on rows hidden
            // above, so each captures this row's URL lists.
            myHolder.mCardImage.setOnClickListener(v -> imageBrower(0, cardList));

            myHolder.ima_enter_info_yyzz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageBrower(0, yyzzList);
                }
            });
            myHolder.ima_enter_info_frsqs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageBrower(0, frsqsList);
                }
            });

            myHolder.ima_enter_info_lwzz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageBrower(0, lwzzList);
                }
            });

            myHolder.ima_enter_info_sgzz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageBrower(0, sgzzList);
                }
            });
            myHolder.mBankAccountLicenseImage.setOnClickListener(v -> imageBrower(0, bankAccountLicenseList));
        }
        //案例
        else if (holder instanceof ExampleCaseViewHolder) {
            // Three fixed case slots, each with an amount string, a list of file URLs and a
            // parallel list of file names at the same indices.
            ArrayList<String> imageUrl1 = new ArrayList<>();
            ArrayList<String> imageName1 = new ArrayList<>();
            String num1 = "";
            ArrayList<String> imageUrl2 = new ArrayList<>();
            ArrayList<String> imageName2 = new ArrayList<>();
            String num2 = "";
            ArrayList<String> imageUrl3 = new ArrayList<>();
            ArrayList<String> imageName3 = new ArrayList<>();
            String num3 = "";
            try {
                // The JSON must be an array with at least three objects. Any JSONException, such
                // as a missing index or a file without "url", ends parsing for the rest of the
                // block, so the slots not yet reached keep empty lists and amounts.
                JSONArray array = new JSONArray(json);
                JSONObject jsonObject1 = new JSONObject(array.get(0).toString());
                JSONObject jsonObject2 = new JSONObject(array.get(1).toString());
                JSONObject jsonObject3 = new JSONObject(array.get(2).toString());

                num1 = Utils_Json.getStrVal(jsonObject1, "contract_amount");
                JSONArray jsonArray1 = Utils_Json.getJSONArrayVal(jsonObject1, "files");
                for (int i = 0; i < jsonArray1.length(); i++) {
                    JSONObject object = jsonArray1.getJSONObject(i);
                    // "url" is required and a missing one aborts the block, while "name" falls
                    // back to an empty string so the name list stays the same length as the URL
                    // list.
                    imageUrl1.add(object.getString("url"));
                    String name = "";
                    try {
                        name = object.getString("name");
                    } catch (JSONException ignored) {
                    }
                    imageName1.add(name);
                }

                num2 = Utils_Json.getStrVal(jsonObject2, "contract_amount");
                JSONArray jsonArray2 = Utils_Json.getJSONArrayVal(jsonObject2, "files");
                for (int i = 0; i < jsonArray2.length(); i++) {
                    JSONObject object = jsonArray2.getJSONObject(i);
                    imageUrl2.add(object.getString("url"));
                    String name = "";
                    try {
                        name = object.getString("name");
                    } catch (JSONException ignored) {
                    }
                    imageName2.add(name);
                }

                num3 = Utils_Json.getStrVal(jsonObject3, "contract_amount");
                JSONArray jsonArray3 = Utils_Json.getJSONArrayVal(jsonObject3, "files");
                for (int i = 0; i < jsonArray3.length(); i++) {
                    JSONObject object = jsonArray3.getJSONObject(i);
                    imageUrl3.add(object.getString("url"));
                    String name = "";
                    try {
                        name = object.getString("name");
                    } catch (JSONException ignored) {
                    }
                    imageName3.add(name);
                }
            } catch (JSONException ignored) {
            }

            ExampleCaseViewHolder myHolder = (ExampleCaseViewHolder) holder;
            myHolder.tx_example_case_one.setText(num1);
            // Each grid is made visible and given a new Image_File_GridAdapter on every bind, with
            // the activity passed both as the first and the last argument.
            myHolder.grid_case_photo_one.setVisibility(View.VISIBLE);
            //设置为透明背景  去除点击效果
            myHolder.grid_case_photo_one.setSelector(new ColorDrawable(Color.TRANSPARENT));
            myHolder.grid_case_photo_one.setAdapter(new Image_File_GridAdapter(context, imageUrl1, imageName1, context));

            myHolder.tx_example_case_two.setText(num2);
            myHolder.grid_case_photo_two.setVisibility(View.VISIBLE);
            //设置为透明背景  去除点击效果
            myHolder.grid_case_photo_two.setSelector(new ColorDrawable(Color.TRANSPARENT));
            myHolder.grid_case_photo_two.setAdapter(new Image_File_GridAdapter(context, imageUrl2, imageName2, context));

            myHolder.tx_example_case_three.setText(num3);
            myHolder.grid_case_photo_three.setVisibility(View.VISIBLE);
            //设置为透明背景  去除点击效果
            myHolder.grid_case_photo_three.setSelector(new ColorDrawable(Color.TRANSPARENT));
            myHolder.grid_case_photo_three.setAdapter(new Image_File_GridAdapter(context, imageUrl3, imageName3,context));
        } else if (holder instanceof EnterApplyViewHolder) {
            ((EnterApplyViewHolder) holder).tx_enter_apply.setOnClickListener(new View.OnClickListener() {
                // The click casts the adapter's activity to MyEnterpriseActivity and calls its
                // ApplyEnter, so the adapter must be built with that activity for this row to
                // work.
                @Override
                public void onClick(View view) {
                    ((MyEnterpriseActivity) context).ApplyEnter();
                }
            });
        } else if (holder instanceof FlowPathViewHolder) {
            // Every field defaults to an empty string, so a failed parse still yields the prefixed
            // labels with empty values.
            String
                    id = "",
                    status = "",
                    created_at = "",
                    audit_time = "",
                    remark = "",
                    created_name = "",
                    audit_name = "";

            try {
                JSONObject jsonObject = new JSONObject(json);
                id = Utils_Json.getStrVal(jsonObject, "id");
                status = Utils_Json.getStrVal(jsonObject, "status");
                created_at = Utils_Json.getStrVal(jsonObject, "created_at");
                audit_time = Utils_Json.getStrVal(jsonObject, "audit_time");
                remark = Utils_Json.getStrVal(jsonObject, "remark");
                created_name = Utils_Json.getStrVal(jsonObject, "created_name");
                audit_name = Utils_Json.getStrVal(jsonObject, "audit_name");
            } catch (JSONException ignored) {
            }
            FlowPathViewHolder myHolder = (FlowPathViewHolder) holder;
            // The initiator name is always shown with its prefix, even when empty.
            myHolder.tx_flow_path_promoter.setText("发起人：" + created_name);
            // A created_at shorter than 10 characters is shown as is. Otherwise it keeps the
            // leading date part of a value shaped like yyyy-MM-dd HH:mm:ss.
            myHolder.tx_flow_path_promoter_time.setText(created_at.length() >= 10 ? created_at.substring(0, 10) : created_at);
            // The reason prefix is added only when a remark is present; otherwise the remark view
            // is cleared so a recycled row shows nothing.
            if (remark == null || remark.isEmpty()) {
                myHolder.tx_flow_path_approved_remark.setText("");
            } else {
                myHolder.tx_flow_path_approved_remark.setText("原因：   " + remark);
            }
            // Pending rows show the in-progress icon and the approver in a highlight color, and
            // clear the result and time. Approved and rejected rows show their own icon, dark
            // approver text, a bracketed result and the shortened audit time.
            if (status.equals("待审核")) {
                myHolder.ima_flow_path_approved_type.setBackgroundResource(R.drawable.apply_record_going_two);
                myHolder.tx_flow_path_approved.setText("审批人：" + audit_name);
                myHolder.tx_flow_path_approved.setTextColor(Color.parseColor("#409DFE"));
                myHolder.tx_flow_path_approved_type.setText("");
                myHolder.tx_flow_path_approved_time.setText("");
            } else if (status.equals("已通过")) {
                myHolder.ima_flow_path_approved_type.setBackgroundResource(R.drawable.apply_record_finish_two);
                myHolder.tx_flow_path_approved.setText("审批人：" + audit_name);
                myHolder.tx_flow_path_approved.setTextColor(Color.parseColor("#1C1C1E"));
                myHolder.tx_flow_path_approved_type.setText("(已通过)");
                // For approved and rejected rows, audit_time is shortened the same way as
                // created_at.
                myHolder.tx_flow_path_approved_time.setText(audit_time.length() >= 10 ? audit_time.substring(0, 10) : audit_time);
            } else if (status.equals("不通过")) {
                myHolder.ima_flow_path_approved_type.setBackgroundResource(R.drawable.apply_record_refuse);
                myHolder.tx_flow_path_approved.setText("审批人：" + audit_name);
                myHolder.tx_flow_path_approved.setTextColor(Color.parseColor("#1C1C1E"));
                myHolder.tx_flow_path_approved_type.setText("(不通过)");
                myHolder.tx_flow_path_approved_time.setText(audit_time.length() >= 10 ? audit_time.substring(0, 10) : audit_time);
            }
        } else if (holder instanceof OtherViewHolder) {
            // Builds titled URL groups for the nested TextFileAdapter; the title and the groups
            // depend on work_type, and the finished list is handed to the holder's adapter at the
            // end of the branch.
            ArrayList<TextFileData> list = new ArrayList<>();
            // If the JSON does not parse, jsonObject stays null and is still passed to the
            // Utils_Json lookups below.
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(json);
            } catch (JSONException ignored) {
            }
            if (work_type.equals("材料商家")){
                ((OtherViewHolder) holder).mTvTitle.setText("工厂详情");
                String factory_imgs = Utils_Json.getStrVal(jsonObject, "factory_imgs");
                String safety_production_license = Utils_Json.getStrVal(jsonObject, "safety_production_license");
                String trademark_registration_certificate = Utils_Json.getStrVal(jsonObject, "trademark_registration_certificate");
                String brand_authorization_letter = Utils_Json.getStrVal(jsonObject, "brand_authorization_letter");
                // Materials merchants get four groups, each field read as JSON-array text and
                // turned into URLs by getUrls. Each entry passes the same URL list twice and uses
                // 11 as its first argument.
                list.add(new TextFileData(11, "工厂照片（厂区轮廓、办公室、加工车间、仓库）：", getUrls(factory_imgs), getUrls(factory_imgs)));
                list.add(new TextFileData(11, "安全生产许可证：", getUrls(safety_production_license), getUrls(safety_production_license)));
                list.add(new TextFileData(11, "商标注册证（生产加工型企业）：", getUrls(trademark_registration_certificate), getUrls(trademark_registration_certificate)));
                list.add(new TextFileData(11, "产品品牌授权书（非生产加工型企业）：", getUrls(brand_authorization_letter), getUrls(brand_authorization_letter)));
            }else {
                ((OtherViewHolder) holder).mTvTitle.setText("其他要求");
                // Each certificate field may come either as a JSON array or as a string holding
                // array text. When the array read has length zero, the string form is read
                // instead; both paths end as array text that is parsed below.
                JSONArray profession_certificateA = Utils_Json.getJSONArrayVal(jsonObject, "profession_certificate");
                String profession_certificate ;
                if (profession_certificateA.length()==0){
                    profession_certificate   = Utils_Json.getStrVal(jsonObject, "profession_certificate");                }else {
                    profession_certificate =  profession_certificateA.toString();
                }
                JSONArray worker_accident_insuranceA = Utils_Json.getJSONArrayVal(jsonObject, "worker_accident_insurance");
                String worker_accident_insurance;
                if (worker_accident_insuranceA.length()==0){
                    worker_accident_insurance = Utils_Json.getStrVal(jsonObject, "worker_accident_insurance");
                }else {
                    worker_accident_insurance = worker_accident_insuranceA.toString();
                }
                ArrayList<String> profession_certificateUrls = new ArrayList<>();
                try {
                    // Empty text or the literal "null" yields no URLs, and a parse failure keeps
                    // any URLs collected before it.
                    if (!profession_certificate.isEmpty() && !profession_certificate.equals("null")) {
                        JSONArray array = new JSONArray(profession_certificate);
                        for (int i = 0; i < array.length(); i++) {
                            profession_certificateUrls.add(array.getJSONObject(i).getString("url"));
                        }
                    }
                } catch (JSONException ignored) {
                }
                ArrayList<String> worker_accident_insuranceUrls = new ArrayList<>();
                try {
                    if (!worker_accident_insurance.isEmpty() && !worker_accident_insurance.equals("null")) {
                        JSONArray array = new JSONArray(worker_accident_insurance);
                        for (int i = 0; i < array.length(); i++) {
                            worker_accident_insuranceUrls.add(array.getJSONObject(i).getString("url"));
                        }
                    }
                } catch (JSONException ignored) {
                }
                // Both groups always appear, with empty URL lists when nothing was found.
                list.add(new TextFileData(11, "职业资格证书：", profession_certificateUrls, profession_certificateUrls));
                list.add(new TextFileData(11, "工人意外险保单：", worker_accident_insuranceUrls, worker_accident_insuranceUrls));
            }

            ((OtherViewHolder) holder).mAdapter.upDataList(list);
        }
    }


    /**
     * Turns JSON-array text of objects with a "url" key into a list of those URLs;
     * "[{\"url\":\"a.jpg\"},{\"url\":\"b.jpg\"}]" gives [a.jpg, b.jpg]. Empty text, the literal
     * "null" or text that is not an array gives an empty list, and a failure mid-array keeps the
     * URLs read before it.
     */
    private ArrayList<String> getUrls(String str) {
        ArrayList<String> profession_certificateUrls = new ArrayList<>();
        try {
            if (!str.isEmpty() && !str.equals("null")) {
                JSONArray profession_certificateArray = new JSONArray(str);
                for (int j = 0; j < profession_certificateArray.length(); j++) {
                    profession_certificateUrls.add(profession_certificateArray.getJSONObject(j).getString("url"));
                }
            }
        } catch (JSONException ignored) {
        }
        return profession_certificateUrls;
    }


    /**
     * Starts ImagePagerActivity with the URL list under "image_urls" and the index of the first
     * image to show under "image_index". The user-info row passes 0 or 1 and every other caller
     * passes 0.
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        // Returns zero before the first upDataList call.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The row's own type code picks the holder, so it must be one of USER_INFO through OTHER.
        return mData.get(position).getType();
    }

    /**
     * Looks up the user-info views once at inflation, so binds do not repeat findViewById.
     */
    public static class UserInfoViewHolder extends RecyclerView.ViewHolder {
        TextView tx_enter_userinfo_name, tx_enter_userinfo_phone, tx_enter_userinfo_id;
        ImageView ima_idcard_font, ima_idcard_back,ima_apply_type;

        public UserInfoViewHolder(View itemView) {
            super(itemView);
            tx_enter_userinfo_name = itemView.findViewById(R.id.tx_enter_userinfo_name);
            tx_enter_userinfo_phone = itemView.findViewById(R.id.tx_enter_userinfo_phone);
            tx_enter_userinfo_id = itemView.findViewById(R.id.tx_enter_userinfo_id);
            ima_idcard_font = itemView.findViewById(R.id.ima_idcard_font);
            ima_idcard_back = itemView.findViewById(R.id.ima_idcard_back);
            ima_apply_type = itemView.findViewById(R.id.ima_apply_type);
        }
    }

    /**
     * The re_ containers are shown or hidden as whole rows by bind, and the card and bank-licence
     * views are toggled per category.
     */
    public static class EnterpriseInfoViewHolder extends RecyclerView.ViewHolder {
        TextView tx_enter_info_name, tx_enter_info_address, tx_enter_info_legal, tx_enter_info_fb, tx_enter_info_sgzz;
        ImageView ima_enter_info_yyzz, ima_enter_info_frsqs, ima_enter_info_lwzz, ima_enter_info_sgzz;
        LinearLayout re_enter_info_frsqs, re_enter_info_lwzz, re_enter_info_fb, re_enter_info_sgzz, re_enter_info_sgzz2;
        ImageView mCardImage;
        TextView mCardTv;
        TextView mLicenseCodeTv;
        LinearLayout mBankAccountLicenseLinear;
        ImageView mBankAccountLicenseImage;

        public EnterpriseInfoViewHolder(View itemView) {
            super(itemView);

            tx_enter_info_name = itemView.findViewById(R.id.tx_enter_info_name);
            tx_enter_info_address = itemView.findViewById(R.id.tx_enter_info_address);
            tx_enter_info_legal = itemView.findViewById(R.id.tx_enter_info_legal);
            ima_enter_info_yyzz = itemView.findViewById(R.id.ima_enter_info_yyzz);
            ima_enter_info_frsqs = itemView.findViewById(R.id.ima_enter_info_frsqs);
            tx_enter_info_fb = itemView.findViewById(R.id.tx_enter_info_fb);
            ima_enter_info_lwzz = itemView.findViewById(R.id.ima_enter_info_lwzz);
            tx_enter_info_sgzz = itemView.findViewById(R.id.tx_enter_info_sgzz);
            ima_enter_info_sgzz = itemView.findViewById(R.id.ima_enter_info_sgzz);
            re_enter_info_frsqs = itemView.findViewById(R.id.re_enter_info_frsqs);
            re_enter_info_lwzz = itemView.findViewById(R.id.re_enter_info_lwzz);
            re_enter_info_fb = itemView.findViewById(R.id.re_enter_info_fb);
            re_enter_info_sgzz = itemView.findViewById(R.id.re_enter_info_sgzz);
            re_enter_info_sgzz2 = itemView.findViewById(R.id.re_enter_info_sgzz2);

            mCardImage = itemView.findViewById(R.id.item_enter_info_card_image);
            mCardTv = itemView.findViewById(R.id.item_enter_info_card);

            mLicenseCodeTv = itemView.findViewById(R.id.tx_enter_info_license_code);
            mBankAccountLicenseLinear = itemView.findViewById(R.id.item_enter_info_bank_account_license_linear);
            mBankAccountLicenseImage = itemView.findViewById(R.id.item_enter_info_bank_account_license_image);
        }
    }

    /**
     * The *_head label views are rewritten per category, so one holder layout serves every
     * business type.
     */
    public static class BusinessInfoViewHolder extends RecyclerView.ViewHolder {
        TextView tx_business_info_type, tx_business_info_num, tx_business_info_mcity, tx_business_info_city
                , tx_business_info_city_head, tx_business_info_mcity_head, tx_business_info_num_head;
        RelativeLayout re_business_info_num;

        public BusinessInfoViewHolder(View itemView) {
            super(itemView);

            tx_business_info_type = itemView.findViewById(R.id.tx_business_info_type);
            tx_business_info_num = itemView.findViewById(R.id.tx_business_info_num);
            re_business_info_num = itemView.findViewById(R.id.re_business_info_num);
            tx_business_info_mcity = itemView.findViewById(R.id.tx_business_info_mcity);
            tx_business_info_city = itemView.findViewById(R.id.tx_business_info_city);
            tx_business_info_city_head = itemView.findViewById(R.id.tx_business_info_city_head);
            tx_business_info_mcity_head = itemView.findViewById(R.id.tx_business_info_mcity_head);
            tx_business_info_num_head = itemView.findViewById(R.id.tx_business_info_num_head);
        }
    }

    /**
     * Three amount labels, each paired with a non-scrolling grid of case files.
     */
    public static class ExampleCaseViewHolder extends RecyclerView.ViewHolder {
        TextView tx_example_case_one, tx_example_case_two, tx_example_case_three;
        NoScrollGridView grid_case_photo_one, grid_case_photo_three, grid_case_photo_two;

        public ExampleCaseViewHolder(View itemView) {
            super(itemView);

            grid_case_photo_one = itemView.findViewById(R.id.grid_case_photo_one);
            tx_example_case_one = itemView.findViewById(R.id.tx_example_case_one);
            grid_case_photo_two = itemView.findViewById(R.id.grid_case_photo_two);
            tx_example_case_two = itemView.findViewById(R.id.tx_example_case_two);
            grid_case_photo_three = itemView.findViewById(R.id.grid_case_photo_three);
            tx_example_case_three = itemView.findViewById(R.id.tx_example_case_three);

        }
    }

    /**
     * Holds only the apply button, whose click is wired in onBindViewHolder.
     */
    public static class EnterApplyViewHolder extends RecyclerView.ViewHolder {
        TextView tx_enter_apply;

        public EnterApplyViewHolder(View itemView) {
            super(itemView);

            tx_enter_apply = itemView.findViewById(R.id.tx_enter_apply);
        }
    }

    /**
     * Views for one approval record: initiator and date, approver line with result and date,
     * remark and a status icon.
     */
    public static class FlowPathViewHolder extends RecyclerView.ViewHolder {
        TextView tx_flow_path_promoter, tx_flow_path_promoter_time, tx_flow_path_approved
                , tx_flow_path_approved_type, tx_flow_path_approved_time, tx_flow_path_approved_remark;
        ImageView ima_flow_path_approved_type;

        public FlowPathViewHolder(View itemView) {
            super(itemView);

            ima_flow_path_approved_type = itemView.findViewById(R.id.ima_flow_path_approved_type);
            tx_flow_path_promoter = itemView.findViewById(R.id.tx_flow_path_promoter);
            tx_flow_path_promoter_time = itemView.findViewById(R.id.tx_flow_path_promoter_time);
            tx_flow_path_approved = itemView.findViewById(R.id.tx_flow_path_approved);
            tx_flow_path_approved_type = itemView.findViewById(R.id.tx_flow_path_approved_type);
            tx_flow_path_approved_time = itemView.findViewById(R.id.tx_flow_path_approved_time);
            tx_flow_path_approved_remark = itemView.findViewById(R.id.tx_flow_path_approved_remark);

        }
    }

    /**
     * Not static, because it needs the adapter's context for the layout manager and the nested
     * adapter.
     */
    public class OtherViewHolder extends RecyclerView.ViewHolder {

        private TextView mTvTitle;
        TextFileAdapter mAdapter;

        public OtherViewHolder(View itemView) {
            super(itemView);
            mTvTitle = itemView.findViewById(R.id.adapter_my_enterprise_other_tv);
            RecyclerView mRecyclerView = itemView.findViewById(R.id.adapter_my_enterprise_other_rv);
            // Vertical scrolling is turned off on the nested list so it does not scroll inside the
            // outer RecyclerView.
            mRecyclerView.setLayoutManager(new LinearLayoutManager(context) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            // The nested adapter is created once per holder, starts with upDataList(null) before
            // it is attached, and receives a new list on each bind.
            mAdapter = new TextFileAdapter(context);
            mAdapter.upDataList(null);
            mRecyclerView.setAdapter(mAdapter);
        }
    }
}
