/*
 * Copies one file to a path, creating missing parent directories and overwriting an existing
 * target.
 */
package ths.jdp.custom.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 复制文件，目标已存在时覆盖，目标目录不存在时创建；失败时抛出UncheckedIOException
	 */
	public static void copy(String src, String dest) {
		try {
			Path target = Paths.get(dest);
			// A bare file name such as "a.txt" has no parent, so no directory is created.
			if (target.getParent() != null) {
				Files.createDirectories(target.getParent());
			}
			Files.copy(Paths.get(src), target, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new UncheckedIOException("复制文件失败：" + src + " -> " + dest, e);
		}
	}
}
