/*
 * Runs the plugin end to end in StandInServer over a fresh temporary folder per test, feeding it
 * console commands and player join, chat and quit lines, then checking the printed text and the
 * saved config.yml. The server is started lazily by the first run, so configure must come before
 * it; a test that wants the default config on disk to edit calls start itself first. All output
 * accumulates in one buffer per test, where "[to name]" marks a message to one player and "<name>"
 * a broadcast chat line.
 */
package me.MiveRio.MiveRio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Each test starts the plugin in the stand-in server, as its start command does, types lines into
 * it and reads what it printed, colour codes left out.
 */
public class AntiSwearTest {
	/**
	 * The server's root folder, so the plugin's data folder sits at plugins/AntiSwear inside it.
	 */
	@TempDir
	File dir;
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * Null until first started; setting it back to null makes the next run start a new server over
	 * the files on disk.
	 */
	StandInServer server;

	private File config() {
		return new File(dir, "plugins/AntiSwear/config.yml");
	}

	/**
	 * Written before the server starts, the file is not overwritten by the bundled defaults, but
	 * keys it lacks are still answered from them.
	 */
	private void configure(String yaml) throws Exception {
		config().getParentFile().mkdirs();
		Files.writeString(config().toPath(), yaml);
	}

	private void start() throws Exception {
		// The test class loader supplies plugin.yml, the plugin class and the bundled config.yml.
		server = new StandInServer(new PrintStream(out, true, StandardCharsets.UTF_8), dir, getClass().getClassLoader());
		server.start();
	}

	private String run(String... lines) throws Exception {
		if (server == null) {
			start();
		}
		// Each line also runs the tasks it scheduled before the next line; the end of input
		// disables the plugin, so each run ends with the disabled log line.
		server.run(new BufferedReader(new StringReader(String.join("\n", lines))));
		// Returns the whole buffer, not just this run's part, with each section sign and the
		// character after it dropped, e.g. "§cPlease" gives "Please".
		return out.toString(StandardCharsets.UTF_8).replaceAll("\u00a7.", "");
	}

	@Test
	void startWritesDefaultConfigOnlyWhenMissing() throws Exception {
		String output = run();
		assertTrue(output.startsWith("[INFO] AntiSwear has been enabled.\n"));
		assertTrue(output.endsWith("[INFO] AntiSwear has been disabled.\n"));
		assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8),
				Files.readString(config().toPath()));
		configure("max-caps-percentage: 90\n");
		// The second server must leave the edited file as written.
		server = null;
		run();
		assertEquals("max-caps-percentage: 90\n", Files.readString(config().toPath()));
	}

	@Test
	void helpForNoOrUnknownArgument() throws Exception {
		String output = run("antiswear", "antiswear foo", "antiswear add word", "join bob", "chat bob /antiswear foo");
		// With limit -1 trailing empties are kept, so pieces minus one counts occurrences: each of
		// the four commands, from console or player, prints the help once.
		assertEquals(4, output.split("/globalmute <on/off> : Enable/Disable global mute", -1).length - 1);
		assertTrue(output.contains("[to bob] /antiswear reload : Reloads the config"));
	}

	@Test
	void reloadReadsEditedConfig() throws Exception {
		start();
		Files.writeString(config().toPath(), Files.readString(config().toPath()).replace("- fuck", "- darn"));
		// bob holds antiswear.spam so back-to-back lines are not throttled; "darn" passes before
		// the reload, bob may not reload, and after the console reloads it is blocked.
		String output = run("join bob antiswear.spam", "chat bob darn", "chat bob /antiswear reload", "antiswear reload",
				"chat bob darn");
		assertTrue(output.contains("<bob> darn\n[to bob] [AntiSwear] You do not have permission to do that.\n"
				+ "[AntiSwear] The config has been reloaded.\n[to bob] [AntiSwear] Please do not swear.\n"));
	}

	@Test
	void clearChat() throws Exception {
		String output = run("join bob", "chat bob /antiswear clearchat", "join admin antiswear.clearchat",
				"chat admin /antiswear clearchat");
		assertTrue(output.contains("[to bob] [AntiSwear] You do not have permission to do that."));
		// Clearing prints exactly 100 empty lines before the notice.
		assertTrue(output.contains("admin has joined the server\n" + "\n".repeat(100) + "[AntiSwear] The chat has been cleared."));
	}

	@Test
	void addWord() throws Exception {
		// "Heck" is stored as "heck", the second add is a duplicate, and add with no word prints
		// an empty line to admin.
		String output = run("join bob", "join admin antiswear.add antiswear.spam", "chat bob /antiswear add heck",
				"chat admin /antiswear add Heck", "chat admin /antiswear add heck", "chat admin /antiswear add", "chat admin heck");
		assertTrue(output.contains("[to bob] [AntiSwear] You do not have permission to do that."));
		assertTrue(output.contains("[to admin] [AntiSwear] heck has been added to the blacklist.\n"
				+ "[to admin] [AntiSwear] That word is already in the blacklist.\n[to admin] \n"));
		assertTrue(output.contains("[to admin] [AntiSwear] Please do not swear."));
		// The new word is appended after the last bundled entry.
		assertTrue(Files.readString(config().toPath()).contains("- bitch\n- heck\n"));
	}

	@Test
	void removeWord() throws Exception {
		// "Fuck" removes "fuck", so the next remove finds nothing and the word then passes in
		// chat.
		String output = run("join admin antiswear.remove antiswear.spam", "chat admin /antiswear remove Fuck",
				"chat admin /antiswear remove fuck", "chat admin fuck");
		assertTrue(output.contains("[to admin] [AntiSwear] fuck has been removed from the blacklist.\n"
				+ "[to admin] [AntiSwear] That word is not in the blacklist.\n<admin> fuck\n"));
		assertFalse(Files.readString(config().toPath()).contains("- fuck"));
	}

	@Test
	void globalMuteCommand() throws Exception {
		// "globalmute maybe" from the console prints the empty line after the muted notice.
		String output = run("join bob", "join mod antiswear.globalmute", "globalmute on", "globalmute maybe",
				"chat bob /globalmute off", "chat mod /globalmute off");
		assertTrue(output.contains("[AntiSwear] The chat has been muted.\n\n"));
		assertTrue(output.contains("[to bob] [AntiSwear] You do not have permission to do that.\n"
				+ "[AntiSwear] The chat is no longer muted.\n"));
	}

	@Test
	void globalMuteCancelsChat() throws Exception {
		String output = run("globalmute on", "join bob", "join mod antiswear.globalmute", "chat bob hi", "chat mod hi");
		assertTrue(output.contains("[to bob] [AntiSwear] The chat is muted.\n<mod> hi\n"));
	}

	@Test
	void capsLowercased() throws Exception {
		// al's short "HI" is kept; cap holds antiswear.caps.
		String output = run("join bob", "join al", "join cap antiswear.caps", "chat bob HELLO WORLD", "chat al HI",
				"chat cap HELLO WORLD");
		assertTrue(output.contains("<bob> hello world\n<al> HI\n<cap> HELLO WORLD\n"));
	}

	@Test
	void chatSpamCancelled() throws Exception {
		// Relies on both of bob's lines arriving within one second.
		String output = run("join bob", "join fast antiswear.spam", "chat bob one", "chat bob two", "chat fast a",
				"chat fast b");
		assertTrue(output.contains("<bob> one\n[to bob] [AntiSwear] Please wait a second between messages.\n<fast> a\n<fast> b\n"));
	}

	@Test
	void advertsCensored() throws Exception {
		// Domains, an IP, "dot net" and a comma for the dot are all censored; staff is exempt.
		String output = run("join bob", "join al antiswear.spam", "join staff antiswear.blacklist", "chat bob see site.com or 10.0.0.1",
				"chat al site dot net", "chat al yes, it is site,com", "chat staff site.com");
		assertTrue(output.contains("<bob> see <censored> or <censored>\n<al> <censored>\n<al> yes, it is <censored>\n<staff> site.com\n"));
	}

	@Test
	void anti7RunsCommandUnlessCancelled() throws Exception {
		// Chat runs off the main thread, where dispatching throws, so the suggested /Foo must be
		// run through the scheduler; no chat line is broadcast.
		String output = run("join bob", "join al", "chat bob 7Foo", "chat al 7plugins");
		assertTrue(output.contains("[to bob] [AntiSwear] You wrote 7Foo, did you mean /foo?\n[to bob] Unknown command: Foo\n"));
		// Nothing follows the refusal but the disabled log line.
		assertTrue(output.contains("[to al] [AntiSwear] You may not use that command.\n[INFO]"));
		assertFalse(output.contains("<"));
	}

	@Test
	void blacklistedWordCancelled() throws Exception {
		String output = run("join bob", "join al", "join staff antiswear.blacklist", "chat bob you fuck",
				"chat al fucking fuck!", "chat staff fuck");
		// al's line passes: neither "fucking" nor "fuck!" is caught as the word fuck.
		assertTrue(output.contains("[to bob] [AntiSwear] Please do not swear.\n<al> fucking fuck!\n<staff> fuck\n"));
	}

	@Test
	void commandSpamCancelled() throws Exception {
		String output = run("join bob", "join fast antiswear.spam", "chat bob /a", "chat bob /b", "chat fast /c",
				"chat fast /d");
		assertTrue(output.contains("[to bob] Unknown command: a\n[to bob] [AntiSwear] Please wait a second between commands.\n"
				+ "[to fast] Unknown command: c\n[to fast] Unknown command: d\n"));
	}

	@Test
	void blacklistedCommandCancelled() throws Exception {
		String output = run("join bob", "join staff antiswear.blacklist", "chat bob /plugins", "chat staff /version");
		// staff bypasses the command blacklist, so the line reaches the server, which knows no
		// version command.
		assertTrue(output.contains("[to bob] [AntiSwear] You may not use that command.\n[to staff] Unknown command: version\n"));
	}

	@Test
	void joinAndLeaveCommands() throws Exception {
		// %player becomes the name; player commands answer "[to bob]", console ones print bare.
		configure("JoinCommands: [spawn]\nConsoleJoinCommands: [welcome %player]\n"
				+ "LeaveCommands: [home]\nConsoleLeaveCommands: [bye %player]\n");
		String output = run("join bob", "quit bob");
		assertTrue(output.contains("[to bob] Unknown command: spawn\nUnknown command: welcome bob\n"));
		assertTrue(output.contains("[to bob] Unknown command: home\nUnknown command: bye bob\n"));
	}

	@Test
	void joinAndLeaveMessages() throws Exception {
		String output = run("join bob", "quit bob");
		assertTrue(output.contains("bob has joined the server\nbob has left the server\n"));
	}

	@Test
	void joinMessageDisabled() throws Exception {
		configure("DisableJoinMessage: true\n");
		String output = run("join bob", "quit bob");
		// No join line appears between the enable log and the leave message.
		assertTrue(output.contains("enabled.\nbob has left the server\n"));
	}
}
