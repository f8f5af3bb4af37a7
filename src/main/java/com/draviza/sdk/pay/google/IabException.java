/*
 * Checked exception carrying an IabResult; its message is the result's message, and the
 * constructors taking a code build the IabResult first.
 */
package com.draviza.sdk.pay.google;

/**
 * 谷歌支付异常
 *
 */
public class IabException extends Exception {

    private static final long serialVersionUID = 6247409031119161632L;

    IabResult result;

    public IabException(IabResult result) {
        this(result,null);
    }
    public IabException(int responseCode, String message) {
        this(new IabResult(responseCode,message));
    }
    /**
     * All constructors end here; result must be non-null, since its message is read before the
     * field is set.
     */
    public IabException(IabResult result, Exception e) {
        super(result.getMessage(),e);
        this.result = result;
    }
    public IabException(int responseCode, String message,Exception exception) {
        this(new IabResult(responseCode,message),exception);
    }

    public IabResult getResult(){
        return result;
    }
}
