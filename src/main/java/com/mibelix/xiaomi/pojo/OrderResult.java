package com.mibelix.xiaomi.pojo;

/**
 * The order the server created; its number is the order id that Mi's pay gets.
 */
public class OrderResult {
    private String number;

    public String getNumber() {
        return number;
    }
}
