package glnk.cloud;

/**
 * Callbacks arrive through GlnkCloud, which forwards to this listener without a null check, so a
 * listener must be supplied.
 */
public interface CloudFileListListener {
    /**
     * 列表查询的结果回调，每一个结果一条。
     *
     * @param path   文件路径
     * @param name   文件名
     * @param length 文件长度
     * @param hash   文件的hash值
     * @param time   文件时间
     */
    void onListItem(String path, String name, int length, String hash, int time);

    /**
     * 列表查询结束回调。
     *
     * @param path  查询的目录
     * @param error 错误码
     * @param count 列表查询到的文件个数
     */
    void onResponse(String path, int error, int count);
}
