/*
 * Command-line check that prints the status map RegCaller.systemControlStatus returns for a
 * license directory and a system tag.
 */
import com.welrivik.reg.call.RegCaller;
import com.welrivik.reg.common.RegGlobal;

/**
 * <p>授权检查示例：打印指定系统的授权状态<p>
 * 
 * <pre>
 * 参数1：授权文件所在目录，默认为RegGlobal.Default_License_Path
 * 参数2：系统标志
 * </pre>
 *
 */
public class CheckLicense {

	public static void main(String[] args) throws Exception {
		String licensePath = args.length > 0 ? args[0] : RegGlobal.Default_License_Path;
		// Without a second argument the tag is an empty string, not null.
		String systemTag = args.length > 1 ? args[1] : "";
		
		System.out.println(RegCaller.systemControlStatus(licensePath, systemTag));
	}
}
