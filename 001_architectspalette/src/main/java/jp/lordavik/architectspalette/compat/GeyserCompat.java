/*
 * Reports whether a player is connected through Geyser. It looks up the Geyser API class and its
 * methods by reflection on every call, so this code never refers to Geyser at compile time. A
 * missing class, a missing method, an access failure or a linkage error all produce false.
 */
package jp.lordavik.architectspalette.compat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;

/**
 * Geyser連携ラッパ。
 *
 * <p>
 * Geyser APIをコンパイル時に参照せず、{@code GeyserApi}クラスと
 * {@code isBedrockPlayer(UUID)}メソッドをリフレクションで都度解決する。
 * Geyserが無い環境でも例外を出さず安全に偽を返す。
 * </p>
 */
public final class GeyserCompat {

    private static final String API_CLASS = "org.geysermc.geyser.api.GeyserApi";

    private GeyserCompat() {
    }

    /**
     * 指定UUIDのプレイヤーがBedrock経由で接続している場合にtrueを返す。
     * GeyserApiが無い、またはAPI呼び出しに失敗した場合はfalse。
     */
    public static boolean isBedrockPlayer(UUID playerId) {
        try {
            // GeyserApi.api()でインスタンスを取得し、isBedrockPlayer(UUID)を問い合わせる。
            Class<?> apiClass = Class.forName(API_CLASS);
            Method apiAccessor = apiClass.getMethod("api");
            // api is invoked with no receiver, as a static accessor. A null instance is treated as
            // "not Bedrock".
            Object api = apiAccessor.invoke(null);
            if (api == null) {
                return false;
            }
            Method detector = apiClass.getMethod("isBedrockPlayer", UUID.class);
            // Boolean.TRUE.equals turns a null or non-Boolean result into false instead of failing
            // on unboxing.
            return Boolean.TRUE.equals(detector.invoke(api, playerId));
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException | LinkageError ignored) {
            // Geyserが無い、またはAPIが使えない場合は偽を返す。
            return false;
        }
    }
}
