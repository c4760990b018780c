// Stand-in for Oculus's IrisVertexFormats: the extended entity format (56 bytes).
package net.irisshaders.iris.vertices;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexFormatElement;

public class IrisVertexFormats {
    public static final VertexFormatElement ENTITY_ID_ELEMENT = new VertexFormatElement("iris_Entity", 6);
    public static final VertexFormatElement MID_TEXTURE_ELEMENT = new VertexFormatElement("mc_midTexCoord", 8);
    public static final VertexFormatElement TANGENT_ELEMENT = new VertexFormatElement("at_tangent", 4);
    public static final VertexFormatElement PADDING_SHORT = new VertexFormatElement("Padding", 2);
    public static final VertexFormat ENTITY = new VertexFormat("IRIS_ENTITY",
            DefaultVertexFormat.f_85804_, DefaultVertexFormat.f_85805_, DefaultVertexFormat.f_85806_,
            DefaultVertexFormat.f_85807_, DefaultVertexFormat.f_85808_, DefaultVertexFormat.f_85809_,
            DefaultVertexFormat.f_85810_, ENTITY_ID_ELEMENT, MID_TEXTURE_ELEMENT, TANGENT_ELEMENT, PADDING_SHORT);
}
