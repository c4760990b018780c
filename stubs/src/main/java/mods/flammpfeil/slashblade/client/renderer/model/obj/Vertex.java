// Stand-in for SlashBlade's OBJ Vertex (a position or a normal).
package mods.flammpfeil.slashblade.client.renderer.model.obj;

public class Vertex {
    public float x;
    public float y;
    public float z;

    public Vertex(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
