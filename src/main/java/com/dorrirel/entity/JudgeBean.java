/*
 * Holds one evaluation as strings; geval_image is typed Object, so check its type first.
 */
package com.dorrirel.entity;

public class JudgeBean {
    public String geval_addtime;
    public String geval_frommembername;
    public String geval_content;
    public String geval_scores;
    public String member_logo;
    public Object geval_image;
}
