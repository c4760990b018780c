// Stand-in for Minecraft 1.20.1's DefaultVertexFormat: the elements and the two formats used here.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /**
     * Elements hold only a name and size here; Minecraft's also carry index, type, usage and
     * count.
     */
    public static final VertexFormatElement f_85804_ = new VertexFormatElement("Position", 12);
    public static final VertexFormatElement f_85805_ = new VertexFormatElement("Color", 4);
    public static final VertexFormatElement f_85806_ = new VertexFormatElement("UV0", 8);
    public static final VertexFormatElement f_85807_ = new VertexFormatElement("UV1", 4);
    public static final VertexFormatElement f_85808_ = new VertexFormatElement("UV2", 4);
    public static final VertexFormatElement f_85809_ = new VertexFormatElement("Normal", 3);
    public static final VertexFormatElement f_85810_ = new VertexFormatElement("Padding", 1);
    public static final VertexFormat f_85812_ = new VertexFormat("NEW_ENTITY",
            f_85804_, f_85805_, f_85806_, f_85807_, f_85808_, f_85809_, f_85810_);
    public static final VertexFormat f_85817_ = new VertexFormat("POSITION_TEX", f_85804_, f_85806_);
}
