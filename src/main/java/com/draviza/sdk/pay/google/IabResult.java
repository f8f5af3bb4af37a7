/*
 * Pairs a billing response code with a readable message; only code 0 counts as success, and any
 * other code, negative ones included, is a failure.
 */
package com.draviza.sdk.pay.google;

/**
 * 谷歌支付结果
 *
 */
public class IabResult {
    int responseCode;
    String message;

    public IabResult(int responseCode, String msg) {
        this.responseCode = responseCode;
        // A null or blank message gives the code's description alone; "Setup failed" with a code
        // gives "Setup failed (response: " plus that description and ")".
        if(msg==null || msg.trim().length() ==0){
            message = IabHelper.getResponseDescription(responseCode);
        }else{
            message = msg+" (response: "+IabHelper.getResponseDescription(responseCode)+")";
        }
    }

    public int getResponse(){
        return responseCode;
    }
    public String getMessage(){
        return message;
    }
    public boolean isSuccess(){
        return  responseCode == 0;
    }
    public boolean isFailure(){
        return  !isSuccess();
    }
    @Override
    public String toString() {
        return "IabResult: "+getMessage();
    }
}
