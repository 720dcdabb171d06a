/*
 * Static helpers for bid pricing that take numbers as strings and return formatted results. The
 * price helpers use BigDecimal or double, round to two decimals, and return "0.00" for null, blank
 * or unparsable input instead of throwing. getFloatRatio builds a coloured percentage of how far a
 * total sits above or below a pre-tax amount. isRatioGreaterThanTenPercent parses text in that
 * same shape back to a number to decide whether it exceeds 10%.
 */
package com.example.tjhd.fragment.bid;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.example.base.Util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

public class BidCompute {


    //含税单价
    public static String calculateTaxInclusivePrice(String noTaxPrice, String taxRateStr) {
        // 参数校验：非空且非空字符串
        if (noTaxPrice == null || noTaxPrice.trim().isEmpty() ||
                taxRateStr == null || taxRateStr.trim().isEmpty()) {
            // Blank or null input yields "0.00" rather than an exception.
            return "0.00";
        }

        try {
            // 1. 将未税单价转为 BigDecimal（精确数值）
            BigDecimal price = new BigDecimal(noTaxPrice.trim());

            // 2. 将税率转为 BigDecimal（如 13 → 0.13）
            BigDecimal taxRate = BigDecimal.valueOf(Integer.parseInt(taxRateStr.trim()))
                    .divide(BigDecimal.valueOf(100)); // 不指定 RoundingMode

            // 3. 计算含税单价：price * (1 + taxRate)，自动处理浮点误差
            BigDecimal taxInclusivePrice = price.multiply(BigDecimal.ONE.add(taxRate));

            // 4. 统一保留两位小数（四舍五入）
            taxInclusivePrice = taxInclusivePrice.setScale(2, RoundingMode.HALF_UP);

            // 5. 转为纯字符串返回
            return taxInclusivePrice.toPlainString();

        } catch (NumberFormatException | ArithmeticException e) {
            // 捕获解析或计算异常（如格式错误、溢出等）
            return "0.00";
        }
    }


    //判断浮动渲染颜色
    public static boolean isRatioGreaterThanTenPercent(SpannableStringBuilder ratioStr) {
        if (ratioStr == null) {
            return false;
        }
        String fullStr = ratioStr.toString();
        // 判断是否是上涨（↑）或下跌（↓）
        boolean isDecrease = fullStr.contains("↓");

        // 提取纯数字部分（兼容所有格式，包括纯0%）
        String numPart = fullStr
                .replace("(", "")
                .replace(")", "")
                .replace("↑", "")
                .replace("↓", "")
                .replace("%", "")
                .trim(); // 去除首尾空格

        if (numPart.isEmpty()) {
            return false; // 格式错误，默认不渲染
        }

        try {
            double ratio = Double.parseDouble(numPart);
            // 下跌时转负数判断，上涨/0%直接用正数判断（0%直接返回false）
            double target = isDecrease ? -Math.abs(ratio) : ratio;
            // Only the magnitude decides: "(12.5% ↓)" and "12.5% ↑" both return true, and exactly
            // 10 returns false because the test is strict.
            return Math.abs(target) > 10;
        } catch (Exception e) {
            // 解析失败（如格式错误），默认不渲染
            return false;
        }
    }

    //工程量计算 工程量*暂估单价=投标价
    public static String calculateBidPrice(String qtyStr, String zgjPriceStr) {
        // 空值校验：工程量或暂估单价为 null 或空字符串，返回 0.00
        if (qtyStr == null || zgjPriceStr == null || qtyStr.isEmpty() || zgjPriceStr.isEmpty()) {
            // The input is not trimmed, so " 2" fails to parse and also returns "0.00".
            return "0.00";
        }

        try {
            // 直接用字符串构造 BigDecimal，确保精确性
            BigDecimal qty = new BigDecimal(qtyStr);
            BigDecimal zgjPrice = new BigDecimal(zgjPriceStr);

            // 精确计算：工程量 * 暂估单价
            BigDecimal bidPrice = qty.multiply(zgjPrice);

            // 四舍五入保留两位小数
            bidPrice = bidPrice.setScale(2, RoundingMode.HALF_UP);

            // Example: "2.5" × "10.333" = 25.8325, which rounds to "25.83".
            return bidPrice.toPlainString();
        } catch (Exception e) {
            // 转换失败时返回默认 0.00
            return "0.00";
        }
    }

    //zgj_price * 100
    public static String multiplyBy100(String originPrice) {
        if (originPrice == null || originPrice.trim().isEmpty()) {
            return "0.00";
        }
        try {
            // Blank input is rejected, but the untrimmed string is parsed, so surrounding spaces
            // fall through to the catch; "1.2345" becomes "123.45".
            BigDecimal price = new BigDecimal(originPrice);
            BigDecimal result = price.multiply(new BigDecimal("100"));
            return result.setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return "0.00";
        }
    }

    //zgj_price ÷ 100
    public static String divideBy100(String originPrice) {
        // 空值 / 空字符串判断
        if (originPrice == null || originPrice.trim().isEmpty()) {
            return "0.00";
        }
        try {
            // 解析字符串为 Double
            double price = Double.parseDouble(originPrice);
            // 除以 100
            double result = price / 100;
            // 格式化保留两位小数
            return String.format(Locale.ROOT, "%.2f", result);
        } catch (NumberFormatException e) {
            // 解析失败（如输入 "abc"），返回默认值
            return "0.00";
        }
    }

    //百分比
    public static SpannableStringBuilder getFloatRatio(String totalPriceStr, String noTaxStr, boolean hasParentheses) {
        String ratioStr = "0%";
        int color = Color.parseColor("#333333");

        // 初始化SpannableStringBuilder
        SpannableStringBuilder spannableText = new SpannableStringBuilder();

        // 先加左括号
        if (hasParentheses) {
            spannableText.append("(");
        }

        // 解析数据
        double noTaxPrice;
        double totalPrice;
        try {
            // A null or non-numeric string makes parseDouble throw, which is caught below, and the
            // output becomes "0%", wrapped in brackets if requested.
            totalPrice = Double.parseDouble(totalPriceStr);
            noTaxPrice = Double.parseDouble(noTaxStr);
        } catch (Exception e) {
            // 解析不了的情况：加默认字符串+右括号
            spannableText.append(ratioStr);
            if (hasParentheses) {
                spannableText.append(")");
            }
            return spannableText;
        }

        // 清单未税为0
        if (noTaxPrice == 0) {
            spannableText.append(ratioStr);
            if (hasParentheses) {
                spannableText.append(")");
            }
            return spannableText;
        }

        // 计算浮动百分比
        double diffRatio = totalPrice - noTaxPrice;
        double floatRatio = diffRatio / noTaxPrice * 100;
        // The ratio is rounded HALF_UP to two decimals before formatting; total 110 against 100
        // gives 10.0, shown as keepDecimal(10.0) + "% ↑" in red.
        BigDecimal bd = new BigDecimal(floatRatio);
        floatRatio = bd.setScale(2, RoundingMode.HALF_UP).doubleValue();

        // 生成核心百分比字符串
        if (diffRatio > 0) {
            // A difference that rounds to "0.00" keeps the "0%" text.
            if (!Util.keepDecimal(floatRatio).equals("0.00")) {
                ratioStr = Util.keepDecimal(floatRatio) + "% ↑";
                color = Color.parseColor("#D8011F");
            }
        } else if (diffRatio != 0) {
            if (!Util.keepDecimal(Math.abs(floatRatio)).equals("0.00")) {
                ratioStr = Util.keepDecimal(Math.abs(floatRatio)) + "% ↓";
                color = Color.parseColor("#03BF16");
            }
        }

        // 核心百分比加颜色
        int start = spannableText.length();
        spannableText.append(ratioStr);
        int end = spannableText.length();
        if (diffRatio != 0) {
            // The span covers only the percentage, never the brackets; it is applied whenever the
            // amounts differ, even when the text stayed "0%" in the default grey.
            spannableText.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // 后加右括号
        if (hasParentheses) {
            spannableText.append(")");
        }
        return spannableText;
    }
}
