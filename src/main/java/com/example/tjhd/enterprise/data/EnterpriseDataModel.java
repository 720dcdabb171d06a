/*
 * Groups the personal, service, enterprise and agency-project information of an enterprise into
 * one object with four nested holder types. Every field is private and is set only through
 * constructors, and the nested types have no methods besides constructors. Which fields end up
 * filled depends on the constructor overload the caller picks; any field that overload does not
 * take stays null. Lists are stored as the references passed in.
 */
package com.example.tjhd.enterprise.data;

import com.example.tjhd.project_details.construction_process.progress.constructor.task_item;

import java.util.List;

public class EnterpriseDataModel {
    private PersonalInfo personalInfo;
    private ServiceInfo serviceInfo;
    private EnterpriseInfo enterpriseInfo;
    /**
     * Null when the three-argument constructor is used, since only the four-argument one sets it.
     */
    private List<BehalfInfo> behalfInfo;

    public EnterpriseDataModel(PersonalInfo personalInfo, ServiceInfo serviceInfo, EnterpriseInfo enterpriseInfo, List<BehalfInfo> behalfInfo) {
        this.personalInfo = personalInfo;
        this.serviceInfo = serviceInfo;
        this.enterpriseInfo = enterpriseInfo;
        this.behalfInfo = behalfInfo;
    }

    /**
     * Same as the four-argument constructor but leaves behalfInfo null.
     */
    public EnterpriseDataModel(PersonalInfo personalInfo, ServiceInfo serviceInfo, EnterpriseInfo enterpriseInfo) {
        this.personalInfo = personalInfo;
        this.serviceInfo = serviceInfo;
        this.enterpriseInfo = enterpriseInfo;
    }

    //个人信息
    public static class PersonalInfo{
        private String contact;//联系人
        private String contact_number;//联系电话
        private String card;//身份证号
        /**
         * card_img_font and card_img_back hold the front and back ID-card images as strings,
         * stored exactly as passed.
         */
        private String card_img_font;//身份证正面
        private String card_img_back;//身份证反面

        public PersonalInfo(String contact, String contact_number, String card, String card_img_font, String card_img_back) {
            this.contact = contact;
            this.contact_number = contact_number;
            this.card = card;
            this.card_img_font = card_img_font;
            this.card_img_back = card_img_back;
        }
    }

    //服务信息
    public static class ServiceInfo{
        private String work_type;
        private String engage_capacity;
        private String primary;
        /**
         * The caller's list is kept by reference, so later changes to that list show up here.
         */
        private List<String> second;

        /**
         * Set only by the three-argument String constructor; null otherwise.
         */
        private String product_labels;

        public ServiceInfo(String work_type, String engage_capacity, String primary, List<String> second) {
            this.work_type = work_type;
            this.engage_capacity = engage_capacity;
            this.primary = primary;
            this.second = second;
        }

        /**
         * Leaves engage_capacity, second and product_labels null.
         */
        public ServiceInfo(String work_type, String primary) {
            this.work_type = work_type;
            this.primary = primary;
        }

        /**
         * Leaves engage_capacity and second null.
         */
        public ServiceInfo(String work_type, String primary, String product_labels) {
            this.work_type = work_type;
            this.primary = primary;
            this.product_labels = product_labels;
        }
    }

    //企业信息
    public static class EnterpriseInfo{
        private String enterprise_name;
        private String address;
        private String leader;
        private String license_img;
        /**
         * is_construction and is_labour are strings rather than booleans and are stored as given,
         * without checking.
         */
        private String is_construction;
        private String is_labour;
        private String construction;
        private String labour;
        private String authorization_letter;
        private String leader_card_img;
        private String license_code;

        /**
         * The two FileBean lists are set only by the thirteen-argument constructor.
         */
        private List<task_item.FileBean> profession_certificate;
        private List<task_item.FileBean> worker_accident_insurance;
        //以下是生产新加字段
        private String bank_account_license;
        private String factory_imgs;
        private String safety_production_license;
        private String trademark_registration_certificate;
        private String brand_authorization_letter;

        public EnterpriseInfo(String enterprise_name, String address, String leader, String license_img, String is_construction, String is_labour, String construction, String labour, String authorization_letter, String leader_card_img, String license_code, List<task_item.FileBean> profession_certificate, List<task_item.FileBean> worker_accident_insurance) {
            this.enterprise_name = enterprise_name;
            this.address = address;
            this.leader = leader;
            this.license_img = license_img;
            this.is_construction = is_construction;
            this.is_labour = is_labour;
            this.construction = construction;
            this.labour = labour;
            this.authorization_letter = authorization_letter;
            this.leader_card_img = leader_card_img;
            this.license_code = license_code;
            this.profession_certificate = profession_certificate;
            this.worker_accident_insurance = worker_accident_insurance;
        }

        /**
         * Leaves both FileBean lists and the five later fields null.
         */
        public EnterpriseInfo(String enterprise_name, String address, String leader, String license_img, String is_construction, String is_labour, String construction, String labour, String authorization_letter, String leader_card_img, String license_code) {
            this.enterprise_name = enterprise_name;
            this.address = address;
            this.leader = leader;
            this.license_img = license_img;
            this.is_construction = is_construction;
            this.is_labour = is_labour;
            this.construction = construction;
            this.labour = labour;
            this.authorization_letter = authorization_letter;
            this.leader_card_img = leader_card_img;
            this.license_code = license_code;
        }
        //生产新增
        public EnterpriseInfo(String enterprise_name, String address, String leader, String license_img, String is_construction, String is_labour, String construction, String labour, String authorization_letter, String leader_card_img, String license_code,  String bank_account_license, String factory_imgs, String safety_production_license, String trademark_registration_certificate, String brand_authorization_letter) {
            this.enterprise_name = enterprise_name;
            this.address = address;
            this.leader = leader;
            this.license_img = license_img;
            this.is_construction = is_construction;
            this.is_labour = is_labour;
            this.construction = construction;
            this.labour = labour;
            this.authorization_letter = authorization_letter;
            this.leader_card_img = leader_card_img;
            this.license_code = license_code;
            this.bank_account_license = bank_account_license;
            this.factory_imgs = factory_imgs;
            this.safety_production_license = safety_production_license;
            this.trademark_registration_certificate = trademark_registration_certificate;
            this.brand_authorization_letter = brand_authorization_letter;
        }

    }

    //代办项目信息
    public static class BehalfInfo{
        /**
         * The amount is kept as a string with no parsing or range check.
         */
        private String contract_amount;
        private List<Files> files;

        public BehalfInfo(String contract_amount, List<Files> files) {
            this.contract_amount = contract_amount;
            this.files = files;
        }

        /**
         * Wraps a single file URL; an instance is just one string.
         */
        public static class Files{
            private String url;

            public Files(String url) {
                this.url = url;
            }
        }
    }
}
