/*
 * Gson fills url from the JSON key of the same name.
 */
package org.telegram.QRCode.model;

/**
 * What a group's or channel's QR code holds, as JSON (Gson): its link, tbox://resolve?domain= for a public one, the
 * invite link for a private one.
 */
public class QRCodeGroupInfo {
    public String url;
}
