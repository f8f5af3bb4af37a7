// STAND-IN for the ONE store IAP plugin v16's Response: the fields of a payment answer.
package com.skplanet.dodo.pdu;

import java.util.List;

public class Response {
    public String identifier;
    public String method;
    public Result result;

    public static class Result {
        public String code;
        public String message;
        public String txid;
        public String receipt;
        public List<Product> product;
    }

    public static class Product {
        public String id;
        public String name;
        public Double price;
    }

    @Override
    public String toString() {
        return "Response " + identifier + " " + method + " " + (result == null ? null : result.code + " " + result.message);
    }
}
