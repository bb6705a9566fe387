package com.galtevik.mask;

import com.google.zxing.qrcode.encoder.ByteMatrix;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class QrMaskPenaltyTest {

    /** A matrix from rows of '0' (light) and '1' (dark). */
    private static ByteMatrix matrix(String... rows) {
        ByteMatrix m = new ByteMatrix(rows[0].length(), rows.length);
        for (int y = 0; y < rows.length; y++)
            for (int x = 0; x < rows[y].length(); x++)
                m.set(x, y, rows[y].charAt(x) - '0');
        return m;
    }

    @Test
    public void penaltyRules() {
        // runs of 5+ score 3 and one more per cell: 6 at a row's end (4), 5 after a row that ended
        // in the same colour (3, no carry), 5 closed by a colour change (3); columns too short
        assertEquals(10, QrMaskPenalty.calculateRunPenalty(matrix("1000000", "0011111", "1111100")));
        assertEquals(5, QrMaskPenalty.calculateRunPenalty(matrix("0", "0", "0", "0", "0", "0", "0")));

        // every 2x2 single-colour block, overlapping ones too, scores 3
        assertEquals(12, QrMaskPenalty.calculateBlockPenalty(matrix("111", "111", "111")));
        assertEquals(0, QrMaskPenalty.calculateBlockPenalty(matrix("101", "010", "101")));

        // 1011101 with four light cells on one side scores 40 once, cells outside the matrix light
        assertEquals(40, QrMaskPenalty.calculateFinderPenalty(matrix("000010111010000")));
        assertEquals(40, QrMaskPenalty.calculateFinderPenalty(matrix("1011101")));
        assertEquals(40, QrMaskPenalty.calculateFinderPenalty(matrix("1", "0", "1", "1", "1", "0", "1")));
        assertEquals(0, QrMaskPenalty.calculateFinderPenalty(matrix("110111011")));

        // ten points for every 5 % off half dark
        assertEquals(50, QrMaskPenalty.calculateBalancePenalty(matrix("10", "00")));
        assertEquals(0, QrMaskPenalty.calculateBalancePenalty(matrix("10", "01")));
    }

    @Test
    public void masksFollowTheEightPatterns() {
        for (int i = 0; i < 12; i++) { // row
            for (int j = 0; j < 12; j++) { // column
                int[] conditions = {(i + j) % 2, i % 2, j % 3, (i + j) % 3, (i / 2 + j / 3) % 2,
                        i * j % 2 + i * j % 3, (i * j % 2 + i * j % 3) % 2, ((i + j) % 2 + i * j % 3) % 2};
                for (int pattern = 0; pattern < 8; pattern++)
                    assertEquals("pattern " + pattern + " at row " + i + ", column " + j,
                            conditions[pattern] == 0, QrMaskPenalty.isMasked(pattern, j, i));
            }
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownMaskPatternIsRefused() {
        QrMaskPenalty.isMasked(8, 0, 0);
    }
}
