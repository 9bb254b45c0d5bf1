/*
 * The error object inside every ApiReply: a code under c and optional details under d. Code 0
 * means success. codeToMessage turns known codes into labels, and getMessage combines the code and
 * details for logging.
 */
package com.briritro.carbon.model;

import com.google.gson.annotations.SerializedName;

public class ServerError
{
    public static String codeToMessage(int code)
    {
        String message;
        switch (code)
        {
            case -1:
                message = "UNKNOWN ERROR";
                break;

            case 0:
                message = "NO ERROR";
                break;

            case 1:
                message = "UNSUPPORTED API";
                break;

            case 2:
                message = "INVALID REQUEST";
                break;

            case 3:
                message = "DECRYPTION FAILURE";
                break;

            case 4:
                message = "JSON FAILURE";
                break;

            case 5:
                message = "ARCHIVE NOT FOUND";
                break;

            case 6:
                message = "DATABASE FAILURE";
                break;

            case 7:
                message = "FILE SYSTEM FAILURE";
                break;

            case 8:
                message = "ARCHIVE NOT ACCESSIBLE";
                break;
                
            case 9:
                message = "UNSUPPORTED APP VERSION";
                break;

            // Any code outside −1 to 9 ends up here.
            default:
                message = "UNKNOWN_ERROR";
        }
        return message;
    }

    @SerializedName("c")
    public int code;
    @SerializedName("d")
    public String details;

    public boolean isOk()
    {
        return code == 0;
    }

    public String getMessage()
    {
        // Code 5 with details "x" gives "Error: 5. Details: x"; with null details it gives just
        // "Error: 5".
        String message = "Error: " + code;
        if (details != null)
        {
            message += ". Details: " + details;
        }
        
        return message;

    }
}
