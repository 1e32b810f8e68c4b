package com.pridalio.android.gamebase.observer;

/**
 * 관찰자에게 전달되는 이벤트입니다.
 * type 은 "network", "launching", "heartbeat", "serverPush" 중 하나입니다.
 */
public final class ObserverData {
    /** 이벤트 종류 */
    public final String type;
    /** 이벤트 코드 (network: 네트워크 타입, launching: 런칭 상태 코드, heartbeat: 오류 코드) */
    public final int code;
    /** 이벤트 메시지 (없으면 null) */
    public final String message;

    private ObserverData(Builder builder) {
        this.type = builder.type;
        this.code = builder.code;
        this.message = builder.message;
    }

    @Override
    public String toString() {
        return "ObserverData{type='" + type + "', code=" + code + ", message='" + message + "'}";
    }

    public static final class Builder {
        private final String type;
        private int code;
        private String message;

        public Builder(String type) {
            this.type = type;
        }

        public Builder code(int code) {
            this.code = code;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public ObserverData build() {
            return new ObserverData(this);
        }
    }
}
