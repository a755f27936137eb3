/*
 * Builder holds three boolean flags, and build() turns each set flag into its fixed scope string,
 * in email, gender, nickname order. It passes the list to the private constructor, so instances
 * come from Builder.
 */
package app.kakao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sns.SnsConfig;

public class KakaoScopes extends SnsConfig implements Serializable {

    private List<String> scopes;

    private KakaoScopes(List<String> scopes) {
        this.scopes = scopes;
    }

    public static class Builder {

        /**
         * Flags start false, so build() with none set gives an empty list.
         */
        private boolean email, gender, nickname;

        /**
         * Each call makes a new list, so one builder can build repeatedly.
         */
        public KakaoScopes build() {
            List<String> scopes = new ArrayList<>();

            if (this.email) scopes.add("kakao_account.email");
            if (this.gender) scopes.add("kakao_account.gender");
            if (this.nickname) scopes.add("properties.nickname");
            return new KakaoScopes(scopes);
        }

        public app.kakao.KakaoScopes.Builder setEmail(boolean email) {
            this.email = email;
            return this;
        }

        public app.kakao.KakaoScopes.Builder setGender(boolean gender) {
            this.gender = gender;
            return this;
        }

        public app.kakao.KakaoScopes.Builder setNickname(boolean nickname) {
            this.nickname = nickname;
            return this;
        }
    }
}
