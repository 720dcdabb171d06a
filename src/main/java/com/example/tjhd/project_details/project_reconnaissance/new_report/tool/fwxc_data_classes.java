package com.example.tjhd.project_details.project_reconnaissance.new_report.tool;

/** Data classes of the survey forms' items. */
public class fwxc_data_classes {

    /** One uploaded file of a picture item: its object key (url), name, kind and size. */
    public static class FileBean {
        private String url;
        private String name;
        private String type;
        private String size;

        public FileBean() {
        }

        public FileBean(String url, String name, String type, String size) {
            this.url = url;
            this.name = name;
            this.type = type;
            this.size = size;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getName() {
            return name;
        }
    }
}
