package snsstub;

/**
 * The one account the Kakao, Naver and Google sign-in stand-ins answer as. A test sets it; with
 * cancel set, their log-in screens are cancelled by the user.
 */
public final class TestAccount {
    public static String id = "1001";
    public static String name = "Test User";
    public static String email = "test.user@example.com";
    public static boolean cancel;

    public static void set(String id, String name, String email) {
        TestAccount.id = id;
        TestAccount.name = name;
        TestAccount.email = email;
        cancel = false;
    }
}
