package cn.m4399.operate.ui.widget;

/**
 * 进度监听
 */
public interface ProgressListener {

    /**
     * 进度开始
     */
    void onStart();

    /**
     * 进度完成
     */
    void onFinish();

    /**
     * 进度改变
     *
     * @param currentSize 当前进度大小
     * @param totalSize   完成总大小
     * @param currentIdx  当前文件序列
     * @param totalFiles  文件总数
     */
    void onProgress(int currentSize, int totalSize, int currentIdx, int totalFiles);
}
