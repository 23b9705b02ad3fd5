package com.cyvaza.bbcat.bean;

import java.io.Serializable;

// 照片详情
public class PhotoDetailVo implements Serializable {
}
