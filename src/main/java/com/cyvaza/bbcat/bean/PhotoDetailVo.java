/*
 * Serializable detail of one photo entry: publish time, age, description, a video string and a
 * list of pictures. Only getters exist, so values must be filled without setters.
 */
package com.cyvaza.bbcat.bean;

import java.io.Serializable;
import java.util.List;

// 照片详情
public class PhotoDetailVo implements Serializable {

    private String publish_time;
    private String age;
    private String description;
    private String video;
    /**
     * Despite its name, this is a list of Path objects, each wrapping one img string.
     */
    private List<Path> path;

    public String getPublish_time() {
        return publish_time;
    }

    public String getAge() {
        return age;
    }

    public String getDescription() {
        return description;
    }

    public String getVideo() {
        return video;
    }

    public List<Path> getPath() {
        return path;
    }

    /** One picture of an entry. */
    public static class Path implements Serializable {

        /**
         * Path must also be Serializable, or serializing an entry with a non-empty list would
         * throw NotSerializableException.
         */
        private String img;

        public String getImg() {
            return img;
        }
    }
}
