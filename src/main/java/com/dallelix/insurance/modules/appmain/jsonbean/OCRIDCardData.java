/*
 * ID card OCR result: personal fields, the issuing authority and validity, a cropped image, a head
 * portrait region, and the response code and message. Every getter turns null into an empty
 * string, or for the portrait into an empty cardImageData, so callers can read values and chain
 * calls without null checks.
 */
package com.dallelix.insurance.modules.appmain.jsonbean;

import com.dallelix.insurance.modulebase.DataBaseItem;

public class OCRIDCardData extends DataBaseItem {
    public static String OCR_SUCCEED = "0000";
    public static String OCR_IMAGE_BLUR = "0001";
    public String address;
    public String birthday;
    public String cropped_image;
    public cardImageData head_portrait;
    public String id_number;
    public String name;
    public String people;
    public String sex;
    public String type;
    public String issue_authority;
    public String validity;
    public String rsp_code;
    public String rsp_msg;

    public String getAddress() {
        return address == null ? "" : address;
    }

    public String getBirthday() {
        return birthday == null ? "" : birthday;
    }

    public String getCropped_image() {
        return cropped_image == null ? "" : cropped_image;
    }

    public cardImageData getHead_portrait() {
        // The substitute portrait is created on each call and is not stored, so any changes made
        // to it are lost.
        return head_portrait == null ? new cardImageData() : head_portrait;
    }

    public String getId_number() {
        return id_number == null ? "" : id_number;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getPeople() {
        return people == null ? "" : people;
    }

    public String getSex() {
        return sex == null ? "" : sex;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public String getIssue_authority() {
        return issue_authority == null ? "" : issue_authority;
    }

    public String getValidity() {
        return validity == null ? "" : validity;
    }

    public String getRsp_code() {
        return rsp_code == null ? "" : rsp_code;
    }

    public String getRsp_msg() {
        return rsp_msg == null ? "" : rsp_msg;
    }

    /**
     * Crop region of the head portrait plus the cropped image; coordinates and sizes are kept as
     * strings, and the getters map null to "".
     */
    public static class cardImageData extends DataBaseItem{
        /**
         * left : 裁剪的头像区域左上角x座标
         * top : 裁剪的头像区域左上角y座标
         * width : 裁剪的头像区域宽度
         * height : 裁剪的头像区域高度
         * image : base64编码的裁剪后的图像
         */

        public String height;
        public String image;
        public String left;
        public String top;
        public String width;

        /**
         * Callers that need numbers must parse these strings themselves; an absent value reads as
         * "".
         */
        public String getHeight() {
            return height == null ? "" : height;
        }

        public String getImage() {
            return image == null ? "" : image;
        }

        public String getLeft() {
            return left == null ? "" : left;
        }

        public String getTop() {
            return top == null ? "" : top;
        }

        public String getWidth() {
            return width == null ? "" : width;
        }
    }
}
