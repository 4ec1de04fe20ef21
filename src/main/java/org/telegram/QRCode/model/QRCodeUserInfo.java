/*
 * The field names equal the JSON keys, so Gson maps them without annotations.
 */
package org.telegram.QRCode.model;

/**
 * What a user's QR code holds, as JSON (Gson): the names and the phone number (digits, country code first), by which
 * a scanner adds the user.
 */
public class QRCodeUserInfo {
    public String first_name;
    public String last_name;
    public String phone;
}
