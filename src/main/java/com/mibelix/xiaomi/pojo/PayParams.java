/*
 * Plain data carrier for one payment request, with order, product, callback and role details
 * stored as public strings.
 */
package com.mibelix.xiaomi.pojo;

public class PayParams {

    public String orderId;
    public String amount;
    public String productName;
    public String productDesc;
    public String callbackUrl;
    public String attach;
    public String extendData;
    public String serverId;
    public String serverName;
    public String roleId;
    public String roleName;

    /**
     * All eleven arguments are strings passed by position, so swapping two of them compiles
     * silently. The amount is text, and nothing is checked or trimmed.
     */
    public PayParams(String orderId, String amount, String productName, String productDesc, String callbackUrl,
                     String attach, String extendData, String serverId, String serverName, String roleId, String roleName) {
        this.orderId = orderId;
        this.amount = amount;
        this.productName = productName;
        this.productDesc = productDesc;
        this.callbackUrl = callbackUrl;
        this.attach = attach;
        this.extendData = extendData;
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;

    }

}
