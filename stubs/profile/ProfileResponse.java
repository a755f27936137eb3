package profile;

/**
 * Stand-in for the Naver login SDK (not served): the profile API's answer.
 */
public class ProfileResponse {
    private final Profile profile;

    public ProfileResponse(Profile profile) {
        this.profile = profile;
    }

    public Profile getProfile() {
        return profile;
    }

    public static class Profile {
        private final String id, nickname, email;

        public Profile(String id, String nickname, String email) {
            this.id = id;
            this.nickname = nickname;
            this.email = email;
        }

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getEmail() {
            return email;
        }
    }
}
