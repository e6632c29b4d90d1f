/*
 * Rebuilds a PNG byte stream from two asset files: a .p file with a leading byte, a color count, a
 * bit depth and palette bytes, and a .i file with width, height, a transparency flag and
 * compressed pixel data. buildImage reads both into instance fields, then writes the signature and
 * the IHDR, PLTE, optional tRNS, IDAT and IEND chunks, computing each needed CRC with Crc32, and
 * decodes the bytes through Image.createImage. Because the state lives in fields, each static
 * loader makes a fresh instance per call. If the first byte of the .p file cannot be read, the .i
 * path is handed straight to Image.createImage.
 */
package framework.util;

import framework.Sys;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * 自定义 PNG 加载器。
 *
 * <p>将 .p（调色板）与 .i（尺寸、透明标记和压缩数据）文件重新组合为完整的 PNG 字节流，
 * 再用 Image.createImage 创建图片。
 *
 * <p>仅当 Sys.USE_ORIGINAL_PNG == false 时生效。
 */
public final class PngImage {
    /** PNG 文件签名 */
    public static final byte[] PNG_SIGNATURE = {(byte) 137, 80, 78, 71, 13, 10, 26, 10};
    /** IHDR 块头 */
    public static final byte[] IHDR_HEADER = {0, 0, 0, 13, 73, 72, 68, 82};
    /** IHDR 块尾 */
    public static final byte[] IHDR_TAIL = {3, 0, 0, 0};
    /** IEND 块 */
    public static final byte[] IEND_CHUNK = {0, 0, 0, 0, 73, 69, 78, 68, (byte) 174, 66, 96, (byte) 130};

    /** PLTE 类型标识 "PLTE" */
    public byte[] plteType = {80, 76, 84, 69};
    /** 调色板数据 */
    public byte[] paletteData;
    /** PLTE 块 CRC */
    public int paletteCrc;
    /** IDAT 类型标识 "IDAT" */
    public byte[] idatType = {73, 68, 65, 84};
    /** 压缩像素数据 */
    public byte[] imageData;
    /** IDAT 块 CRC */
    public int dataCrc;

    /** .p 文件首字节；读取失败时为 -1，此时直接按 .i 路径加载图片 */
    public int frameCount;
    /** 调色板颜色数 */
    public int paletteSize;
    /** 像素位深度 */
    public byte bitDepth;
    /** IHDR 块 CRC */
    public int ihdrCrc;
    /** 调色板字节数（3 * 颜色数） */
    public int paletteByteCount;
    /** 是否有透明通道 */
    public boolean hasTrns;
    /** tRNS 块数据 */
    public byte[] trnsData = {0, 0, 0, 1, 116, 82, 78, 83, 0, 64, -26, -40, 102};
    /** IDAT 数据长度 */
    public int dataLength;
    /** 宽度（网络字节序） */
    public byte[] widthBytes;
    /** 高度（网络字节序） */
    public byte[] heightBytes;

    /**
     * 从 key 值加载图片（自动添加 .p/.i 后缀）。
     */
    protected static Image loadImage(String key) {
        Image result = null;
        try {
            // A new instance per call keeps one load's fields from leaking into another.
            PngImage pngImage = new PngImage();
            result = pngImage.buildImage(key + ".p", key + ".i");
        } catch (IOException ex) {
            if (Sys.ENABLE_LOG) {
                System.out.println("error loading " + key);
            }
            Log2.logException(ex);
        }
        return result;
    }

    /**
     * 从 .p/.i 文件构建 Image 对象。
     *
     * <p>重建过程：写入签名 → 构造 IHDR → 写入调色板 → 写入压缩数据 → 构造 IEND → createImage。
     *
     * @param paletteFile .p 调色板文件路径
     * @param idatFile .i 压缩数据文件路径
     * @return 构建好的 Image 对象
     */
    private Image buildImage(String paletteFile, String idatFile) throws IOException {
        Image builtImage;
        byte[] pngData;
        ByteArrayOutputStream byteStream;
        DataOutputStream dataStream;
        // openStream hands back an empty stream rather than throwing when an asset is missing, so
        // a missing .p file shows up as an exception on the first readByte below.
        DataInputStream inputStream = Utils.openStream(paletteFile);
        readFiles: {
            try {
                this.frameCount = inputStream.readByte();
            } catch (Exception ex) {
                // Setting -1 and leaving the labelled block skips all palette and .i reading,
                // which selects the direct createImage path below.
                this.frameCount = -1;
                break readFiles;
            }
            // A count byte of 0 stands for 256 colors, which one unsigned byte cannot hold; 0
            // gives 256 colors and 768 palette bytes, while 16 gives 48.
            int colorCount = this.paletteSize = inputStream.readUnsignedByte();
            this.paletteSize = colorCount == 0 ? 256 : colorCount;
            this.bitDepth = inputStream.readByte();
            this.paletteByteCount = this.paletteSize * 3;
            int skipBytes = this.paletteByteCount * 0;
            inputStream.skip(skipBytes);
            this.paletteData = new byte[this.paletteByteCount];
            inputStream.read(this.paletteData);
            inputStream.close();

            DataInputStream idatStream = Utils.openStream(idatFile);
            this.widthBytes = new byte[4];
            idatStream.read(this.widthBytes);
            this.heightBytes = new byte[4];
            idatStream.read(this.heightBytes);
            this.hasTrns = idatStream.readBoolean();
            // available() is taken as the remaining length, so every byte after the 9 header bytes
            // (4 width, 4 height, 1 flag) becomes the compressed data.
            this.dataLength = idatStream.available();
            this.imageData = new byte[this.dataLength];
            idatStream.read(this.imageData);
            idatStream.close();
        }

        // Reached only when the .p file yielded no first byte; createImage then reads the .i path
        // as an ordinary image file and may throw IOException to the caller.
        if (frameCount == -1) {
            builtImage = Image.createImage(idatFile);
        } else {
            byteStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(byteStream);

            // IHDR_HEADER carries the length and type; then follow the 13 data bytes: 4 width, 4
            // height, 1 bit depth and 4 from IHDR_TAIL.
            dataStream.write(PNG_SIGNATURE);
            dataStream.write(IHDR_HEADER);
            dataStream.write(this.widthBytes);
            dataStream.write(this.heightBytes);
            dataStream.writeByte(this.bitDepth);
            dataStream.write(IHDR_TAIL);

            // A PNG chunk CRC covers the type and data but not the length, so the buffer holds the
            // 4 type bytes from offset 4 of IHDR_HEADER plus the 13 data bytes, 17 in all.
            byte[] ihdrCrcData = new byte[17];
            System.arraycopy(IHDR_HEADER, 4, ihdrCrcData, 0, 4);
            System.arraycopy(this.widthBytes, 0, ihdrCrcData, 4, 4);
            System.arraycopy(this.heightBytes, 0, ihdrCrcData, 8, 4);
            ihdrCrcData[12] = this.bitDepth;
            System.arraycopy(IHDR_TAIL, 0, ihdrCrcData, 13, 4);

            this.ihdrCrc = Crc32.crc32(ihdrCrcData, ihdrCrcData.length);
            dataStream.writeInt(this.ihdrCrc);
            // The PLTE length field equals paletteData.length, since that array was allocated with
            // paletteByteCount.
            dataStream.writeInt(this.paletteByteCount);
            dataStream.write(this.plteType);
            dataStream.write(this.paletteData);

            // Same CRC rule as IHDR: the 4 PLTE type bytes followed by the palette bytes.
            byte[] paletteCrcData = new byte[this.paletteData.length + 4];
            System.arraycopy(this.plteType, 0, paletteCrcData, 0, 4);
            System.arraycopy(this.paletteData, 0, paletteCrcData, 4, this.paletteData.length);

            this.paletteCrc = Crc32.crc32(paletteCrcData, paletteCrcData.length);
            dataStream.writeInt(this.paletteCrc);

            // tRNS must sit after PLTE and before IDAT; trnsData is written whole and no CRC is
            // computed for it here.
            if (hasTrns) {
                dataStream.write(this.trnsData);
            }

            // dataLength equals imageData.length, so the IDAT length field matches the bytes that
            // follow.
            dataStream.writeInt(this.dataLength);
            dataStream.write(this.idatType);
            dataStream.write(this.imageData);

            byte[] dataCrcData = new byte[this.imageData.length + 4];
            System.arraycopy(this.idatType, 0, dataCrcData, 0, 4);
            System.arraycopy(this.imageData, 0, dataCrcData, 4, this.imageData.length);

            this.dataCrc = Crc32.crc32(dataCrcData, dataCrcData.length);
            dataStream.writeInt(this.dataCrc);
            // IEND_CHUNK is written whole with no CRC computed, closing the stream that
            // createImage then decodes.
            dataStream.write(IEND_CHUNK);
            dataStream.flush();

            pngData = byteStream.toByteArray();
            builtImage = Image.createImage(pngData, 0, pngData.length);
        }

        return builtImage;
    }

    /**
     * 从 key 值加载 PNG（自动添加 .p/.i 后缀）。
     */
    protected static Image loadPngImage(String key) {
        // Same body as loadImage; Utils.loadImageAuto reaches PngImage through this one when
        // USE_ORIGINAL_PNG is false, while Utils.loadImage uses loadImage.
        Image result = null;
        try {
            PngImage pngImage = new PngImage();
            result = pngImage.buildImage(key + ".p", key + ".i");
        } catch (IOException ex) {
            if (Sys.ENABLE_LOG) {
                System.out.println("error loading " + key);
            }
            Log2.logException(ex);
        }
        return result;
    }
}
