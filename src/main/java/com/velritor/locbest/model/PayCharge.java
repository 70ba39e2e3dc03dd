/*
 * Holds one payment charge record: identifiers, live mode, paid and refunded flags, integer
 * amounts, channel, order number, and nested refund and credential objects, where the credential's
 * Alipay part carries an orderInfo string. Accessors only store and return fields. The nested
 * types are inner (non-static) classes, so each instance is tied to an enclosing PayCharge and
 * must be created from one, as in charge.new Refunds().
 */
package com.velritor.locbest.model;

import java.io.Serializable;

public class PayCharge implements Serializable{

    /**
     * Explicit version id keeps serialized PayCharge streams readable across recompiles; changing
     * it stops older streams from deserializing.
     */
    private static final long serialVersionUID = -4971481598974397267L;
    private String id;
    private String object;
    /**
     * created is a long but time_expire is an int, so only created can hold values above
     * 2147483647.
     */
    private long created;
    private boolean livemode;
    private boolean paid;
    private boolean refunded;
    private String app;
    private String channel;
    private String order_no;
    private String client_ip;
    /**
     * amount, amount_settle and amount_refunded are ints with no relation enforced; the paid and
     * refunded flags are likewise set independently of them.
     */
    private int amount;
    private int amount_settle;
    private String currency;
    private String subject;
    private String body;
    private Extra extra;
    private int time_expire;
    private Refunds refunds;
    private int amount_refunded;
    private Metadata metadata;
    private Credential credential;

    public void setId(String id){
        this.id = id;
    }

    public String getId(){
        return id;
    }

    public void setObject(String object){
        this.object = object;
    }

    public String getObject(){
        return object;
    }

    public void setCreated(long created){
        this.created = created;
    }

    public long getCreated(){
        return created;
    }

    public void setLivemode(boolean livemode){
        this.livemode = livemode;
    }

    /**
     * Boolean getters use the get prefix, which JavaBeans introspection also accepts for boolean
     * properties.
     */
    public boolean getLivemode(){
        return livemode;
    }

    public void setPaid(boolean paid){
        this.paid = paid;
    }

    public boolean getPaid(){
        return paid;
    }

    public void setRefunded(boolean refunded){
        this.refunded = refunded;
    }

    public boolean getRefunded(){
        return refunded;
    }

    public void setApp(String app){
        this.app = app;
    }

    public String getApp(){
        return app;
    }

    public void setChannel(String channel){
        this.channel = channel;
    }

    public String getChannel(){
        return channel;
    }

    public void setOrder_no(String order_no){
        this.order_no = order_no;
    }

    public String getOrder_no(){
        return order_no;
    }

    public void setClient_ip(String client_ip){
        this.client_ip = client_ip;
    }

    public String getClient_ip(){
        return client_ip;
    }

    public void setAmount(int amount){
        this.amount = amount;
    }

    public int getAmount(){
        return amount;
    }

    public void setAmount_settle(int amount_settle){
        this.amount_settle = amount_settle;
    }

    public int getAmount_settle(){
        return amount_settle;
    }

    public void setCurrency(String currency){
        this.currency = currency;
    }

    public String getCurrency(){
        return currency;
    }

    public void setSubject(String subject){
        this.subject = subject;
    }

    public String getSubject(){
        return subject;
    }

    public void setBody(String body){
        this.body = body;
    }

    public String getBody(){
        return body;
    }

    public void setExtra(Extra extra){
        this.extra = extra;
    }

    public Extra getExtra(){
        return extra;
    }

    public void setTime_expire(int time_expire){
        this.time_expire = time_expire;
    }

    public int getTime_expire(){
        return time_expire;
    }

    public void setRefunds(Refunds refunds){
        this.refunds = refunds;
    }

    public Refunds getRefunds(){
        return refunds;
    }

    public void setAmount_refunded(int amount_refunded){
        this.amount_refunded = amount_refunded;
    }

    public int getAmount_refunded(){
        return amount_refunded;
    }

    public void setMetadata(Metadata metadata){
        this.metadata = metadata;
    }

    public Metadata getMetadata(){
        return metadata;
    }

    public void setCredential(Credential credential){
        this.credential = credential;
    }

    public Credential getCredential(){
        return credential;
    }

    /**
     * Has no fields, so it carries no data. Serializing it also writes the enclosing PayCharge,
     * since an inner class holds a reference to its outer instance.
     */
    public class Extra implements Serializable{


        public Extra(){
        }


    }

    /**
     * The inner classes declare no serialVersionUID, so the JVM computes one from the class shape,
     * and any change to their members alters it.
     */
    public class Refunds implements Serializable{
        private String object;
        private String url;
        private boolean has_more;

        public void setObject(String object){
            this.object = object;
        }

        public String getObject(){
            return object;
        }

        public void setUrl(String url){
            this.url = url;
        }

        public String getUrl(){
            return url;
        }

        public void setHas_more(boolean has_more){
            this.has_more = has_more;
        }

        public boolean getHas_more(){
            return has_more;
        }


    }

    public class Metadata implements Serializable{
        public Metadata(){
        }
    }

    /**
     * Links the charge to its Alipay credential; alipay stays null until set.
     */
    public class Credential implements Serializable{
        private String object;
        private Alipay alipay;

        public void setObject(String object){
            this.object = object;
        }

        public String getObject(){
            return object;
        }

        public void setAlipay(Alipay alipay){
            this.alipay = alipay;
        }

        public Alipay getAlipay(){
            return alipay;
        }

    }

    /**
     * orderInfo is stored and returned as an opaque string without parsing.
     */
    public class Alipay implements Serializable{
        private String orderInfo;

        public void setOrderInfo(String orderInfo){
            this.orderInfo = orderInfo;
        }

        public String getOrderInfo(){
            return orderInfo;
        }

    }

}
