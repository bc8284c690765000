/*
 * Holds one fault string, set through the constructor or the setter and read back by getFault.
 */
package com.valdaren.unistay;

public class Fault {

    private String fault;

    public Fault() {
    }

    public Fault(String fault) {
        this.fault = fault;
    }

    public void setFault(String fault) {
        this.fault = fault;
    }

    public String getFault() {
        return fault;
    }
}
