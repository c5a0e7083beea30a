package com.evbevik.deepen.data;

public class SermonSlideImage {

    public String smallImage = "";
}
