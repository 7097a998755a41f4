/*
 * Holds a fixed set of public string constants in which every value is spelled exactly like its
 * field name, so callers can compare or pass the text without a separate table of identifiers. The
 * class has no methods or instance state, and all members are static final, so each use compiles
 * to the literal itself. Any code elsewhere that matches on these strings must stay in step with
 * the spelling here.
 */
package net.dravavan.android.imsmediaplayer.common.utils;

public class ErrorString
{
    /**
     * Each value must stay unique and identical to its name; renaming a field without changing its
     * string breaks that one-to-one correspondence.
     */
    public static final String NEW_REGISTRATION_FAILED                   = "NEW_REGISTRATION_FAILED";
    public static final String SAVE_FAILED                               = "SAVE_FAILED";
    public static final String GENERATE_OTTACCESSTOKEN_FAILED            = "GENERATE_OTTACCESSTOKEN_FAILED";
    public static final String SUBSCRIPTION_PLAN_NOT_AVAILABLE_ON_CRM    = "SUBSCRIPTION_PLAN_NOT_AVAILABLE_ON_CRM";
    public static final String SUBSCRIPTION_PLAN_NOT_AVAILABLE_ON_ERP    = "SUBSCRIPTION_PLAN_NOT_AVAILABLE_ON_ERP";
    public static final String SUBSCRIPTION_PLAN_NOT_AVAILABLE           = "SUBSCRIPTION_PLAN_NOT_AVAILABLE";
    public static final String SUBSCRIPTION_CREATE_CHECKOUT_SESSION_FAILED = "SUBSCRIPTION_CREATE_CHECKOUT_SESSION_FAILED";
    public static final String SUBSCRIBER_REQUIRED_MEMBERSHIP             = "SUBSCRIBER_REQUIRED_MEMBERSHIP";
    public static final String SUBSCRIBER_INVALID_MEMBERSHIP            = "SUBSCRIBER_INVALID_MEMBERSHIP";
    public static final String SUBSCRIBER_HAVE_NO_ACCOUNT_ON_ERP         = "SUBSCRIBER_HAVE_NO_ACCOUNT_ON_ERP";
    public static final String SUBSCRIBER_HAVE_NO_ACCOUNT_ON_DATABEATTV  = "SUBSCRIBER_HAVE_NO_ACCOUNT_ON_DATABEATTV";
    public static final String SUBSCRIBER_HAVE_NO_ACCOUNT_ON_CRM         = "SUBSCRIBER_HAVE_NO_ACCOUNT_ON_CRM";
    public static final String TOKEN_EXPIRED                             = "TOKEN_EXPIRED";
    public static final String INVALID_TOKEN                             = "INVALID_TOKEN";
    public static final String INVALID_ISSUER                            = "INVALID_ISSUER";
    public static final String INVALID_AUDIENCE                          = "INVALID_AUDIENCE";
    public static final String TOKEN_NOT_VALID                           = "TOKEN_NOT_VALID";
    public static final String UNABLE_TO_GET_USERINFO                    = "UNABLE_TO_GET_USERINFO";
}
