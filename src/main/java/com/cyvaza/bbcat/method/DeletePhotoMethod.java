package com.cyvaza.bbcat.method;

/** The diary's EventBus events: an entry deleted, or the timeline to reload. */
public class DeletePhotoMethod {

    public static class DeleteEvent {

        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    public static class RefreshEvent {
    }
}
