/*
 * Holds the fields of a WeChat Pay request as plain get/set properties, with no validation or
 * derivation, so each value is read back exactly as set.
 */
package com.midanor.ermalu.wxapi;

public class WXPayConfig {
	  private String appId;
	    /**
	     * Kept as an int, unlike the other fields, which are strings.
	     */
	    private int timeStamp;
	    private String nonceStr;//随机串
	    /**
	     * Stored under this name and returned unchanged by getPack.
	     */
	    private String pack;
	    private String prepay_id;
	    private String partnerId;//商户号
	    private String paySign;//签名

	    public void setAppId(String appId){
	        this.appId = appId;
	    }
	    public String getAppId(){
	        return appId;
	    }
	    public void setTimeStamp(int timeStamp){
	        this.timeStamp = timeStamp;
	    }
	    public int getTimeStamp(){
	        return timeStamp;
	    }
	    public void setNonceStr(String nonceStr){
	        this.nonceStr = nonceStr;
	    }
	    public String getNonceStr(){
	        return nonceStr;
	    }
	    public void setPack(String pack){
	        this.pack = pack;
	    }
	    public String getPack(){
	        return pack;
	    }
	    public void setPrepay_id(String prepay_id){
	        this.prepay_id = prepay_id;
	    }
	    public String getPrepay_id(){
	        return prepay_id;
	    }
	    public void setPartnerId(String partnerId){
	        this.partnerId = partnerId;
	    }
	    public String getPartnerId(){
	        return partnerId;
	    }
	    public void setPaySign(String paySign){
	        this.paySign = paySign;
	    }
	    public String getPaySign(){
	        return paySign;
	    }
}
