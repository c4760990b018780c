// Host stand-in for the game's resource packs: a file under the assets folder given, else the
// placeholder assets shipped in the stand-ins' jar.
package host;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

final class Assets implements ResourceManager {
    private final Path root;

    Assets(Path root) {
        this.root = root;
    }

    @Override
    public InputStream m_215595_(ResourceLocation location) throws IOException {
        String path = location.m_135827_() + "/" + location.m_135815_();
        if (root != null && Files.isRegularFile(root.resolve(path))) {
            return Files.newInputStream(root.resolve(path));
        }
        InputStream placeholder = Assets.class.getResourceAsStream("/assets/" + path);
        if (placeholder == null) {
            throw new FileNotFoundException(location.toString());
        }
        return placeholder;
    }
}
