/*
 * Distorts a captcha image by shifting each pixel column up or down along a sine wave with a
 * random phase and amplitude. It then draws two noise passes from the configured kaptcha noise
 * producer onto the result.
 */
package cn.bratavel.fastapi.base.config;

import com.google.code.kaptcha.GimpyEngine;
import com.google.code.kaptcha.NoiseProducer;
import com.google.code.kaptcha.util.Configurable;

import java.awt.image.BufferedImage;
import java.util.Random;

/**
 * 验证码扭曲：文字按随机相位的正弦波上下错位，再加两条干扰线
 */
public class FastAPIGimpyEngine extends Configurable implements GimpyEngine {

    private final Random random = new Random();

    @Override
    public BufferedImage getDistortedImage(BufferedImage baseImage) {
        int width = baseImage.getWidth();
        int height = baseImage.getHeight();
        BufferedImage distorted = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // Phase lies in [0, 2π) and amplitude is 2 or 3 pixels. The period is half the width, so
        // the wave runs two full cycles: width 160 gives period 80, and at x = 20 with phase 0 the
        // shift is the whole amplitude.
        double phase = random.nextDouble() * 2 * Math.PI;
        double amplitude = 2 + random.nextInt(2);
        double period = width / 2.0;
        for (int x = 0; x < width; x++) {
            int shift = (int) (amplitude * Math.sin(2 * Math.PI * x / period + phase));
            for (int y = 0; y < height; y++) {
                int sourceY = y + shift;
                // Pixels whose source row falls outside the image stay at the ARGB default of
                // zero, which is fully transparent.
                if (sourceY >= 0 && sourceY < height) {
                    distorted.setRGB(x, y, baseImage.getRGB(x, sourceY));
                }
            }
        }
        NoiseProducer noiseProducer = getConfig().getNoiseImpl();
        noiseProducer.makeNoise(distorted, .1f, .1f, .25f, .25f);
        noiseProducer.makeNoise(distorted, .1f, .25f, .5f, .9f);
        return distorted;
    }
}
