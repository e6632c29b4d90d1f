package framework.util;

/**
 * CRC-32 校验计算。用于 PngImage 构造 PNG 数据块的 CRC 校验字段。
 */
final class Crc32 {
    /** CRC-32 查表缓存 */
    private static int[] crcTable;

    /**
     * 计算 CRC-32 校验值。
     *
     * @param buf 数据缓冲区
     * @param cnt 参与计算的字节长度（从 buf[0] 开始）
     * @return CRC-32 校验值
     */
    static int crc32(byte[] buf, int cnt) {
        // The table is built once, on the first call, and reused afterwards.
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; n++) {
                int c = n;
                for (int k = 0; k < 8; k++) {
                    if ((c & 1) == 1)
                        c = 0xedb88320 ^ (c >>> 1);
                    else
                        c = c >>> 1;
                }
                crcTable[n] = c;
            }
        }

        // Starting from all ones and inverting at the end gives the CRC-32 form used in PNG
        // chunks.
        int crc = 0xffffffff;
        for (int i = 0; i < cnt; i++) {
            int idx = (crc ^ (buf[i])) & 0xff;
            crc = crcTable[idx] ^ (crc >>> 8);
        }
        return crc ^ 0xffffffff;
    }
}
