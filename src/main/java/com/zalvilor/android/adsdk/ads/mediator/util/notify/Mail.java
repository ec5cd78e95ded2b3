/*
 * Pairs an int type code with an untyped content object; the nested Type annotation declares named
 * codes, but setType accepts any int.
 */
package com.zalvilor.android.adsdk.ads.mediator.util.notify;

public class Mail {
 private    int  type;
 /**
  * Typed as Object, so readers must cast it to whatever the sender stored for that type.
  */
 private Object centent;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getCentent() {
        return centent;
    }

    public void setCentent(Object centent) {
        this.centent = centent;
    }

    /**
     * Used only as a holder for int constants; nothing checks that a Mail's type is one of them.
     */
    public @interface Type {
        int NOT_FILL_ALL = 5;   //requset all ad last down
        int NOT_AD = 6;         //A single ad failure
        int REMOVE_AD =10 ;    //remove ad
        int SPACE_UPDATE = 1000;  //space update
        int SUCESSED =111111111;  //sucess
        int  NOT_FOUND_CLASS =111114;
        int  REPETAD =111115;
        int  TIME_OUT =111112;
        int  FACEBOOK_OFTEN_ERROE =111119;
    }


}
