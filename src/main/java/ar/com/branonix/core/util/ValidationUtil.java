package ar.com.branonix.core.util;

import android.widget.EditText;

public class ValidationUtil
{

    private final static String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    private final static String PHONE_REGEX = "\\d{3}-\\d{7}";
    private static final String REQUIRED_MSG = "required";
    private static final String EMAIL_MSG = "invalid email";
    private static final String PHONE_MSG = "549##########";

    private static final String TEXT_NOT_NULL = "El campo no puede estar vacio.";

    public static boolean isEmailAddress(EditText editText, boolean required)
    {
        return isValid(editText, EMAIL_REGEX, EMAIL_MSG, required);
    }

    public static boolean isPhoneNumber(EditText editText, boolean required)
    {
        return isValid(editText, PHONE_REGEX, PHONE_MSG, required);
    }

    public static boolean isTextNotNull(EditText editText, boolean required)
    {
        return isValidNotNull(editText, TEXT_NOT_NULL, required);
    }


    public static boolean isValid(EditText editText, String regex, String errMsg, boolean required)
    {

        String text = editText.getText().toString().trim();
        editText.setError(null);

        // text required and editText is blank, so return false
        if (required && !hasText(editText))
            return false;

        // text too short, so returning false
        if (required && text.length() < 10)
        {
            editText.setError(errMsg);
            return false;
        }
        return true;
    }


    public static boolean isValidNotNull(EditText editText, String errMsg, boolean required)
    {
        String text = editText.getText().toString().trim();
        if (editText.getError() != null) editText.setError(null);

        // text required and editText is blank, so return false
        if (required && !hasText(editText))
            return false;

        // text too short, so returning false
        if (required && text.length() < 1)
        {
            editText.setError(errMsg);
            return false;
        }
        return true;
    }


    // check the input field has any text or not
    // return true if it contains text otherwise false
    public static boolean hasText(EditText editText)
    {
        String text = editText.getText().toString().trim();
        if (editText.getError() != null)
        {
            editText.setError(null);
        }

        if (text.length() == 0)
        {
            editText.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }

    private boolean validarNumberPhone(String number)
    {
        return !(number == null || number.length() < 2);
    }
}
