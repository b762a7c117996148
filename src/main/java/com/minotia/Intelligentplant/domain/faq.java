package com.minotia.Intelligentplant.domain;

/**
 * Written for the missing FAQ item class that ui/support/FAQ fills from the server's list.
 */
public class faq {
    public String id = "";
    public String title = "";
    public String answer = "";
    public String imageUrls = "";
    public String time = "";
}
