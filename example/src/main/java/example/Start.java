package example;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import standin.Game;
import standin.radio.RadioServices;

/**
 * The README's start command: starts the stand-in game with the mod loaded as Forge loads it,
 * places a radio block in front of the player, right-clicks it and prints the radio screen; then
 * plays a station of the stand-in radio services and prints the screen's status until the song shows.
 */
public class Start {
    public static void main(String[] args) {
        RadioServices services = RadioServices.start();
        // The mod's API setting points at the stand-in station directory.
        System.setProperty("simpleonlineradio.apiRoot", services.url("api/sor/"));
        Game game = Game.start();
        BlockPos pos = new BlockPos(2, 64, 0);
        game.face(Direction.EAST);
        game.place(pos, game.item("simpleonlineradio:radio"));
        game.useBlock(pos);
        System.out.println("Screen: " + game.screen().getClass().getSimpleName());
        game.screenText().forEach(line -> System.out.println("  " + line));

        String url = services.url("stream/mp3");
        System.out.println("Typing " + url + " and pressing ▶");
        game.type("URL", url);
        game.click("▶");
        String shown = "";
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; ) {
            game.tick();
            List<String> lines = game.screenText().stream().filter(l -> l.matches("(Status|Radio|Song): .*")).toList();
            if (!lines.toString().equals(shown)) {
                shown = lines.toString();
                System.out.println("  " + String.join(" | ", lines));
            }
            if (lines.contains("Status: Playing") && !lines.contains("Song: ")) break;
        }
        System.out.println("Chat:");
        game.chat().forEach(line -> System.out.println("  " + line));
        System.exit(0);
    }
}
