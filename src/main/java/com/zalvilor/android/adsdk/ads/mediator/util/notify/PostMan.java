package com.zalvilor.android.adsdk.ads.mediator.util.notify;

/**
 * Delivers mails (a Mail.Type code and its content) to whoever implements mailBox.
 */
public abstract class PostMan {

    public abstract void mailBox(Mail mail);

    public void send(int type, Object content) {
        Mail mail = new Mail();
        mail.setType(type);
        mail.setCentent(content);
        send(mail);
    }

    public void send(Mail mail) {
        mailBox(mail);
    }
}
