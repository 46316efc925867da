/*
 * Reads a binary animation resource into static tables in a single sequential pass, so load must
 * run before the arrays are used. Its five sections come in a fixed order, each beginning with a
 * short count of rows followed by a short count per row, and all values are read big-endian
 * through DataInputStream.
 */
package unnamed;

import game.CGame;

import java.io.DataInputStream;

public final class FlyerData {
    /**
     * Rows of signed bytes widened to shorts, two per stored count.
     */
    public static short[][] indexTable;
    public static short[][][] frameShapes;
    public static short[][][] frameParts;
    public static short[][][] frameBoxes;
    public static void load()
    {
        try {
            DataInputStream in = CGame.openStream("flyer.bin");

            //LOAD FRAME SHAPES
            frameShapes = readFrameShapes(in);

            //LOAD FRAME DATA
            frameParts = readFrameParts(in);

            //LOAD FRAME BOXES
            readFrameBoxes(in);

            //LOAD FRAME INDICE DATA
            indexTable = readIndexTable(in);

            //LOAD FRAME OFFSETS DATA
            frameBoxes = readFrameOffsets(in);

        }catch(Exception j) {j.printStackTrace();}

    }
    private static short[][]  readIndexTable(DataInputStream in) throws Exception
    {
        int len = in.readShort();
        int len2 = 0;
        short[][] sour = new short[len][];
        short[] temp = null;
        for (int ii = 0; ii < len; ii ++ )
        {
            // A stored count of 3 reads 6 bytes. Because the row is assigned inside the inner
            // loop, a count of 0 leaves that row null.
            len2=in.readShort()<<1;
            temp=new short[len2];
            for(int jj=0;jj<len2;jj++)
            {
                // readByte is signed, so 0xFF becomes -1.
                temp[jj]=(short)in.readByte();
                sour[ii]=temp;
            }
        }
        return sour;
    }

    private static short[][][] readFrameShapes(DataInputStream in) throws Exception
    {
        int len = in.readShort();
        int len2 = 0;
        short[][][] sour = new short[len][][];
        short[][] temp = null;
        for (int ii = 0; ii < len; ii ++ )
        {
            len2=in.readShort();
            temp=new short[len2][];
            for(int jj=0;jj<len2;jj++)
            {
                temp[jj]=new short[]{in.readShort(),in.readShort(),in.readShort(),in.readShort()};
            }
            sour[ii]=temp;
        }
        return sour;
    }

    private static short[][][] readFrameParts(DataInputStream in) throws Exception
    {
        int len = in.readShort();
        int len2 = 0;
        short[][][] sour = new short[len][][];
        short[][] temp = null;
        short[] temp2 = null;
        for (int ii = 0; ii < len; ii ++ )
        {
            len2=in.readShort();
            temp=new short[len2][];
            for(int jj=0;jj<len2;jj++)
            {
                temp2 = new short[14];
                temp2[0] = in.readShort();
                temp2[1] = in.readShort();
                temp2[2] = in.readShort();
                temp2[3] = in.readShort();
                temp2[4] = in.readShort();
                // A negative value in slot 4 is raised by 360, so -90 is stored as 270.
                if(temp2[4] < 0) temp2[4]+=360;
                temp2[5] = in.readShort();
                temp2[6] = in.readShort();
                temp2[7] = in.readShort();
                temp2[8] = in.readShort();
                temp2[9] = in.readShort();
                temp2[10] = in.readShort();
                temp2[11] = in.readShort();
                temp2[12] = in.readShort();
                temp2[13] = in.readShort();
                temp[jj] = temp2;
            }
            sour[ii]=temp;
        }
        return sour;
    }
    private static short[][][] readFrameBoxes(DataInputStream in) throws Exception
    {
        int len = in.readShort();
        int len2 = 0;
        short[][][] sour = new short[len][][];
        short[][] temp = null;
        for (int ii = 0; ii < len; ii ++ )
        {
            len2=in.readShort();
            temp=new short[len2][];
            for(int jj=0;jj<len2;jj++)
            {
                temp[jj]=new short[]{in.readShort(),in.readShort(),in.readShort(),in.readShort(),in.readShort()};
            }
            sour[ii]=temp;
        }
        return sour;
    }

    private static short[][][] readFrameOffsets(DataInputStream in) throws Exception
    {
        int len = in.readShort();
        int len2 = 0;
        short[][][] sour = new short[len][][];
        short[][] temp = null;
        for (int ii = 0; ii < len; ii ++ )
        {
            len2=in.readShort();
            temp=new short[len2][];
            for(int jj=0;jj<len2;jj++)
            {
                temp[jj]=new short[]{in.readShort(),in.readShort(),in.readShort()};
            }
            sour[ii]=temp;
        }
        return sour;
    }
}
