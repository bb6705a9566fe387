/*
 * Scoring and masking helpers for QR code generation. They read a ByteMatrix as
 * array[row][column], with 1 as black. The four penalty methods each scan the whole matrix on
 * their own and share no state, so they can be computed in any order. isMasked decides, per cell,
 * whether one of the eight mask patterns applies at (x, y).
 */
package com.galtevik.mask;

import com.google.zxing.qrcode.encoder.ByteMatrix;

//二维码掩码的计分规则和掩码条件
final class QrMaskPenalty {
    //计算连续同色点规则的得分
    static int calculateRunPenalty(ByteMatrix matrix) {
        // 分别按水平和垂直方向计算后相加
        return  calculateRunPenalty(matrix, true)  //水平规则得分
               +calculateRunPenalty(matrix, false);//垂直规则得分
    }

    // 计算一个方向上连续 5 个及以上同色点的得分
    private static int calculateRunPenalty(ByteMatrix matrix, boolean isHorizontal){
               // 水平: 行数  垂直: 列数
          int lineCount= isHorizontal?matrix.getHeight():matrix.getWidth();
               // 水平: 列数  垂直: 行数
          int lineLength= isHorizontal?  matrix.getWidth():matrix.getHeight();

            // Cells are read as matrixArray[row][column]: in horizontal mode each line is a row,
            // in vertical mode a column.
            byte[][] matrixArray=matrix.getArray();
             int penalty=0;

          byte runValue;  //当前连续同色点的颜色
        int runLength;
        //水平时遍历行, 垂直时遍历列
        for(int line = 0; line < lineCount; ++line) {
            runLength = 0;
            // -1 equals neither 0 nor 1, so the first cell of each line starts a fresh run.
            runValue = -1;
            //依次取该行(列)中的每个点
            for(int pos = 0; pos < lineLength; ++pos) {
                byte cell = isHorizontal ? matrixArray[line][pos]: matrixArray[pos][line];
                //当前点和前一个点同色
                if (cell == runValue) {
                    //连续同色点数加一
                    ++runLength;
                } else {
                    //颜色变化: 连续同色点>=5 时计分(5 个得 3 分, 每多一个加 1 分), 然后重新计数
                    if (runLength >= 5) {
                        // Example: a run of 7 adds 7-5+3 = 5, while runs of 1 to 4 add nothing.
                        penalty += runLength - 5 + 3;

                    }
                    runValue = cell;
                    runLength = 1;
                }
            }
            //行(列)末尾的连续同色点同样计分
            if (runLength >= 5) {
                // A run that reaches the end of the line has no colour change after it, so without
                // this check it would never be scored.
                penalty += runLength - 5 + 3;
            }
        }
        return penalty;
    }

// ===============计算掩码

    // 判断掩码图案 maskPattern 在 (x, y) 位置的掩码条件是否成立
    static boolean isMasked(int maskPattern, int x, int y) {
        // A cell is masked exactly when the pattern's formula yields 0.
        int temp = 0;
        switch (maskPattern) {
            case 0:
                temp = (y + x) & 1;
                break;
            case 1:
                temp = y & 1;
                break;
            case 2:
                temp = x % 3;
                break;
            case 3:
                temp = (y + x) % 3;
                break;
            case 4:
                temp = ((y / 2) + (x / 3)) & 1;
                break;
            case 5:
                // Both terms are non-negative, so a cell is masked only when y*x is divisible by
                // both 3 and 2; for example (x=3, y=2) gives 0+0.
                temp = (y * x) % 3 + ((y * x) & 1);
                break;
            case 6:
                temp = ((y * x) % 3 + ((y * x) & 1)) & 1;
                break;
            case 7:
                // By operator precedence this is ((y*x%3) + ((y+x)&1)) & 1; for example x=1, y=2
                // gives (2+1)&1 = 1, so the cell is not masked.
                temp = y * x % 3 + (y + x & 1) & 1;
                break;
            default:
                // Only patterns 0 to 7 are accepted.
                throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
        }
        return (temp == 0);
    }


    //array[from~to) 中没有黑点(值为1)时返回 true, 越界的位置视为空白
    private static boolean isRangeClear(byte[] array, int from, int to){
        // An empty range (from >= to) counts as clear, and only the value 1 counts as black.
        boolean clear = true;
        int pos  = from;
        while(pos < to){
            // The bounds check lets the finder rule look up to 4 cells past either edge, and those
            // outside positions count as blank.
            if(pos >= 0 && pos < array.length && array[pos]==1){ //越界的位置跳过
                clear = false;
                break;
            }
         ++pos;
        }
        return clear;
    }

    // array[from~to)[col]
    private static boolean isColumnRangeClear(byte[][] array, int col,int  from, int to){
        boolean clear = true;
        int pos =from;
        while(pos < to){
            if(pos >= 0 && pos < array.length && array[pos][col]==1){ //越界的位置跳过
                clear = false;
                break;
            }
            ++pos;
        }
        return clear;
    }

    //计算块规则
    //每个 2x2 的同色块计一次分
    static int calculateBlockPenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int nCol = matrix.getWidth();
        int nRow = matrix.getHeight();
        int blockPenalty = 0;

        // blocks的由x从0 到 宽度-2 从y从0 到 高度-2 ，判断 x+1 y+1分别取一个点,刚好构成一个2X2 的块,如果颜色一致得分+1
        for (int y = 0; y < nRow-1 ; y++) {
            for (int x = 0; x < nCol-1; x++) {
                // The three comparisons chain all four corners of the 2x2 block to one colour.
                boolean topEqual = array[y][x] ==array[y][x + 1];
                boolean diagonalEqual = array[y][x+1]== array[y + 1][x];
                boolean bottomEqual = array[y + 1][x] ==array[y + 1][x + 1];
                if(topEqual&&diagonalEqual&&bottomEqual){
                    // Blocks overlap, so a uniform 3x3 area counts 4 blocks, which is 12 points.
                    ++blockPenalty;
                }
            }
        }
        // 块规则的占分基数是3
        return (blockPenalty * 3);
    }


    // 计算寻像图案规则 : 出现 1011101 且其前或其后 4 个点为空白(即 00001011101 或 10111010000)
    // 每出现一次加 40 分
    static int calculateFinderPenalty(ByteMatrix matrix) {
        byte[][] array = matrix.getArray();
        int nCol = matrix.getWidth();
        int nRow = matrix.getHeight();
        int finderPenalty = 0;


        byte[] vec;
        for (int y = 0; y < nRow; y++) {
            for (int x = 0; x < nCol; x++) {
                 vec =  array[y];
                 // 检查水平方向 1011101
                 if( (x + 6)<nCol && vec[x]==1 &&  vec[x + 1]==0  && vec[x + 2]==1 &&  vec[x + 3]==1 &&
                     vec[x + 4]==1 &&  vec[x + 5]==0 && vec[x + 6]==1 &&
                     (isRangeClear(vec,x - 4, x) || isRangeClear(vec, x + 7, x + 11)) ){
                         ++finderPenalty;
                 }
                 // 检查垂直方向 1011101
                if( (y + 6)<nRow && array[y][x]==1 &&  array[y + 1][x]==0  && array[y + 2][x]==1 &&  array[y + 3][x]==1 &&
                        array[y + 4][x]==1 &&  array[y + 5][x]==0 &&  array[y + 6][x]==1 &&
                        (isColumnRangeClear(array, x, y - 4, y) || isColumnRangeClear(array, x, y + 7, y + 11)) ) {
                        // A pattern with blank space on both sides still counts once per
                        // direction, because the two range checks are joined by ||.
                        ++finderPenalty;
                    }
            }
        }
        // 寻像图案规则占分基数是40
        return (finderPenalty * 40);
    }


    //计算黑白各一半的规则
    //按黑点占比偏离 50% 的程度计分: |黑点数*2-总点数|*10/总点数 再 *10
    static int calculateBalancePenalty(ByteMatrix matrix) {
        int  black = 0;
        int rowCount =  matrix.getHeight();
        int colCount =  matrix.getWidth();

        byte[][] array = matrix.getArray();
        byte[] vec;
        for (int y = 0; y < rowCount; y++) {
          vec =  array[y];
            for (int x = 0; x < colCount; x++) {
                int value = vec[x];
                if (value == 1) {
                    ++black;
                }
            }
        }

        int totalCellCount = matrix.getHeight() * matrix.getWidth();
        // 偏离一半的档位, 每 5% 为一档
        int balancePenalty = Math.abs(black * 2 - totalCellCount) * 10 / totalCellCount;
        return (balancePenalty * 10 );
    }





}
