package com.cyvaza.bbcat.method;

/**
 * The EventBus events of the pay flow. PayTypeActivity posts payEvent, dePayEvent and detPayEvent
 * with the paid order number for audits bought from HotQuestionFragment, ExpertDetailActivity and
 * QuestionDetailActivity; paySuccessEvent tells PayTypeActivity that WeChat Pay succeeded;
 * hasPayEvent tells the lists that the question last opened was paid.
 */
public class PayMethod {

    public static class payEvent {
        private String order;

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }
    }

    public static class dePayEvent {
        private String order;

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }
    }

    public static class detPayEvent {
        private String order;

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }
    }

    public static class hasPayEvent {
    }

    public static class paySuccessEvent {
    }
}
