package com.w38s.data;

/**
 * One testimonial from the API: who wrote it, how to reach them, what they said and when.
 */
public class Testimonial {

    //////////
    // Variables
    //////////
    private boolean user;
    private String name;
    private String phone;
    private String message;
    private String date;

    //////////
    // Functions
    //////////
    public void setUser(boolean isUser) {
        user = isUser;
    }

    public String getName() {
        return name;
    }

    public void setName(String testimonialName) {
        name = testimonialName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String testimonialPhone) {
        phone = testimonialPhone;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String testimonialMessage) {
        message = testimonialMessage;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String testimonialDate) {
        date = testimonialDate;
    }
}
