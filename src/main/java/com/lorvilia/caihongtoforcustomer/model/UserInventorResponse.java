/*
 * Reply holding an integer status, a total kept as text and a list of person entries. Age, weight
 * and height are strings too, so any numeric use needs parsing first.
 */
package com.lorvilia.caihongtoforcustomer.model;

import java.util.List;

public class UserInventorResponse {
    private int status;
    private String total;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getTotal() {
        return total;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String avatar;
        private String user_id;
        /**
         * Typed Object so Gson accepts any JSON value here: a string stays a String, a number
         * becomes a Double and an object becomes a map.
         */
        private Object nick_name;
        private String age;
        private String weight;
        private String height;
        private String country;
        private String province;
        private String city;
        private int focus;

        public String getAvatar() {
            return avatar;
        }

        public String getUser_id() {
            return user_id;
        }

        public Object getNick_name() {
            return nick_name;
        }

        public String getAge() {
            return age;
        }

        public String getWeight() {
            return weight;
        }

        public String getHeight() {
            return height;
        }

        public String getCountry() {
            return country;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public int getFocus() {
            return focus;
        }

        /**
         * focus is the only mutable field, which lets a caller update an entry in place without
         * reloading the list.
         */
        public void setFocus(int focus) {
            this.focus = focus;
        }
    }
}
