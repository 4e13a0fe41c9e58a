/*
 * Holds the He whole-book purchase page. The class has only getters and assigns no field, so every
 * value, answerList included, is null until set.
 */
package com.free.hot.os.android.model.data;

import java.util.List;

/**
 * The third-party (He) whole-book purchase page: the price, the verify-code picture and the four
 * picture answers with their submit URLs; or the chapter text when nothing is to be bought.
 */
public class HeWholeBuyContent {
    /** One answer of the verify-code question; the n-th answer fills its n-th pair. */
    public static class Answer {
        /**
         * Each answer has four picture URL and submit URL slots, paired by number: picUrl1 goes
         * with submitUrl1, and so on.
         */
        private String picUrl1, picUrl2, picUrl3, picUrl4;
        private String submitUrl1, submitUrl2, submitUrl3, submitUrl4;

        public String getPicUrl1() {
            return picUrl1;
        }

        public String getPicUrl2() {
            return picUrl2;
        }

        public String getPicUrl3() {
            return picUrl3;
        }

        public String getPicUrl4() {
            return picUrl4;
        }

        public String getSubmitUrl1() {
            return submitUrl1;
        }

        public String getSubmitUrl2() {
            return submitUrl2;
        }

        public String getSubmitUrl3() {
            return submitUrl3;
        }

        public String getSubmitUrl4() {
            return submitUrl4;
        }
    }

    private String content;
    private String showName;
    /**
     * The price is kept as text, as it is for a single chapter.
     */
    private String marketPrice;
    private String verifyCodePicUrl;
    /**
     * May be null, so check it before iterating.
     */
    private List<Answer> answerList;

    public String getContent() {
        return content;
    }

    public String getShowName() {
        return showName;
    }

    public String getMarketPrice() {
        return marketPrice;
    }

    public String getVerifyCodePicUrl() {
        return verifyCodePicUrl;
    }

    public List<Answer> getAnswerList() {
        return answerList;
    }
}
