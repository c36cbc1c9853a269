package com.fendenor.tafj.jlp;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.stream.Stream;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Serves an SFTP server on loopback (Apache MINA sshd) for the SFTP print-hold plug-in: user and
 * password "tafj", files kept in FOLDER. Run: java -cp ... com.fendenor.tafj.jlp.SftpHoldExample
 * FOLDER [PORT]; it prints the settings for tafj.properties and the line for ~/.ssh/known_hosts
 * and, after Enter, every file held.
 */
public class SftpHoldExample implements AutoCloseable {

	private final SshServer sshd;

	public SftpHoldExample(Path folder, int port) throws IOException {
		JcrHoldExample.quietLibraries();
		Files.createDirectories(folder);
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		sshd.setPort(port);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(folder.resolveSibling(folder.getFileName() + ".hostkey")));
		sshd.setPasswordAuthenticator((user, password, session) -> "tafj".equals(user) && "tafj".equals(password));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.setFileSystemFactory(new VirtualFileSystemFactory(folder.toAbsolutePath()));
		sshd.start();
	}

	public int getPort() {
		return sshd.getPort();
	}

	/** The server's line for a known_hosts file, which the SFTP plug-in checks the host key against. */
	public String knownHost() throws Exception {
		return "[127.0.0.1]:" + getPort() + " " + PublicKeyEntry.toString(sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic());
	}

	@Override
	public void close() throws IOException {
		sshd.stop(true);
	}

	public static void main(String[] args) throws Exception {
		Path folder = Paths.get(args[0]);
		try (SftpHoldExample server = new SftpHoldExample(folder, args.length > 1 ? Integer.parseInt(args[1]) : 0)) {
			System.out.println("temn.tafj.spooler.iohandler.0 = FILEHANDLER_SFTP");
			System.out.println("temn.tafj.spooler.iohandler.host = 127.0.0.1");
			System.out.println("temn.tafj.spooler.iohandler.port = " + server.getPort());
			System.out.println("temn.tafj.spooler.iohandler.user = tafj");
			System.out.println("temn.tafj.spooler.iohandler.password = tafj");
			System.out.println("temn.tafj.spooler.iohandler.sftp.dir = hold");
			System.out.println("~/.ssh/known_hosts: " + server.knownHost());
			System.out.println("Press Enter to list the held reports");
			System.in.read();
			try (Stream<Path> files = Files.walk(folder)) {
				for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
					System.out.println("--- " + folder.relativize(file));
					System.out.print(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
				}
			}
		}
	}
}
