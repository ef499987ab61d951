package app.codec;

/**
 * 数据编解码器
 *
 * @param <P> 源数据类型
 * @param <D> 编码后数据类型
 */
public interface Converter<P, D> {
    /**
     * 编码
     *
     * @param src 源数据
     * @return 编码后数据
     */
    D convert(P src);

    /**
     * 解码
     *
     * @param dest 编码后数据
     * @return 解码得到的源数据
     */
    P reverse(D dest);
}
