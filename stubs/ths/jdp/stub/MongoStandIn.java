/*
 * STAND-IN for a MongoDB server, which cannot be had here: it serves mongo-java-server's in-memory
 * backend over the MongoDB wire protocol on 127.0.0.1 (port 27017, or the first argument), where
 * jdp.properties' mongo.uri points. Its data lives as long as the process. Start it with
 * `mvn -q compile exec:java` (see the README); stop it with Ctrl+C.
 */
package ths.jdp.stub;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStandIn {

	public static void main(String[] args) throws InterruptedException {
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 27017);
		System.out.println("MongoDB stand-in on " + server.getConnectionString());
		Thread.currentThread().join();
	}
}
