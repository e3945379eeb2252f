import com.obvezo.cognos.interfaces.CognosDataManager;

/**
 * A calling program's part: connects to a server, lists the Public Folders, reads a package's
 * metadata, generates package data and prints its rows, and disconnects. The gateway is the first
 * argument (default: the stand-in server started as the README says).
 */
public class Example {
	public static void main(String[] args) {
		String gateway = args.length > 0 ? args[0] : "http://localhost:9300/p2pd/servlet/dispatch";
		String pkg = "/Public Folders/Samples/GO Sales";
		CognosDataManager manager = CognosDataManager.getCognosDataManager();

		String id = manager.connect(gateway, false, "LDAP", "alice", "secret");
		System.out.println("connect: error code " + manager.getErrorcode(id));

		String tree = manager.getObjects(id, "/Public Folders", new int[] { 0 }, true);
		System.out.println("getObjects: error code " + manager.getErrorcode(id) + "\n" + tree);

		String metadata = manager.getPackageMetadata(id, pkg);
		System.out.println("getPackageMetadata: error code " + manager.getErrorcode(id) + "\n" + metadata);

		// revenue by city, of the orders from number 2 on
		String[] items = { "[Sales].[Orders].[City]", "[Sales].[Measures].[Revenue]" };
		int code = manager.packageGenerateData(id, pkg, items, new String[] { "[Sales].[From order]" },
				new String[] { "fromId" }, new String[] { "2" }, true);
		System.out.println("packageGenerateData: error code " + code);
		for (String[] row; (row = manager.readData(id)) != null;) {
			System.out.println(String.join("\t", row));
		}
		manager.endReadData(id);
		System.out.println("readData: error code " + manager.getErrorcode(id));

		System.out.println("disconnect: error code " + manager.disconnect(id));
	}
}
