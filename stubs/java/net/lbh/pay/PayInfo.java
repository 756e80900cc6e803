/*
 * Stand-in for the payment library's order description (billing is not rebuilt here).
 */
package net.lbh.pay;

public class PayInfo {
    String subject, price, notifyUrl, body, orderNo;

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}
