/*
 * Command-line caller that draws the given text with Digits2Image, optionally recolours it, copies
 * the PNG stream to the output file, and prints the image size and check code.
 */
package com.netease.is.example;

import com.netease.is.image.Digits2Image;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * 调用方示例: 把数字或价格串画成PNG文件。
 * 参数: 类别(Normal 或 RMB) 文本 输出文件 [前景色 背景色, 十六进制RRGGBB]
 */
public class DigitsImageExample {

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("参数: <Normal|RMB> <文本> <输出文件> [前景色RRGGBB 背景色RRGGBB]");
            // Exit code 2 means bad usage and 1 means nothing was drawn.
            System.exit(2);
        }
        Digits2Image digits = new Digits2Image(args[0]);
        // Colours are applied only when both are given; a fourth argument alone is ignored.
        if (args.length >= 5) {
            // Hex without a 0x prefix: FF0000 parses to 16711680. A malformed string throws
            // NumberFormatException.
            digits.setFrColor(Integer.parseInt(args[3], 16));
            digits.setBkColor(Integer.parseInt(args[4], 16));
        }
        ByteArrayInputStream png = digits.generateImage(args[1]);
        if (png == null) {
            System.err.println("没有生成图片: 文本为空");
            System.exit(1);
        }
        Files.copy(png, Paths.get(args[2]), StandardCopyOption.REPLACE_EXISTING);
        System.out.println(String.format("%s: %sx%s, %s", args[2], digits.getWidth(), digits.getHeight(),
                digits.getCheckCode()));
    }
}
