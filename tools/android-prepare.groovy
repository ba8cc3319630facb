// Android preparation for the Maven build (run by gmavenplus in the initialize phase).
// 1. Unpacks every resolved AAR under target/aar/, hands its classes.jar to the compilers and to surefire.
// 2. Gives the compilers copies of the jars whose Kotlin metadata is too new (without META-INF/*.kotlin_module).
// 3. Copies the sources that are in the build (all but the pom's left.out globs) to target/src-main.
// 4. Runs aapt: R classes for the app, its library packages and every AAR, and the resources file.
// 5. Writes Robolectric's test config.
import java.nio.file.*
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def target = new File(project.build.directory)
def base = project.basedir
def props = project.properties

def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
jarHandler.language = 'java'

def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dir, e.name)
            if (e.directory) { out.mkdirs() } else {
                out.parentFile.mkdirs()
                z.getInputStream(e).withCloseable { input -> out.withOutputStream { it << input } }
            }
        }
    }
}

// aapt v1 can't read some newer resource forms: rewrite them in the unpacked copies.
def rewriteRes = { File res ->
    res.eachFileRecurse { f ->
        if (!f.name.endsWith('.xml')) return
        def text = f.getText('UTF-8')
        def fixed = text
        if (f.parentFile.name.startsWith('values')) {
            fixed = fixed.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            fixed = fixed.replaceAll(/(?s)<declare-styleable.*?<\/declare-styleable>/) { String block ->
                block.replaceAll(/<attr\b[^>]*name="android:[^"]+"[^>]*>/) { String attr -> attr.replaceAll(/\s+format="[^"]*"/, '') }
            }
        } else {
            fixed = fixed.replace('"@id/', '"@+id/')
        }
        if (fixed != text) f.setText(fixed, 'UTF-8')
    }
}

def aarRoot = new File(target, 'aar')
def resDirs = []
def packages = []
project.artifacts.each { a ->
    if (a.type != 'aar') return
    def dir = new File(aarRoot, "${a.groupId}_${a.artifactId}_${a.version}")
    def stamp = new File(dir, '.unpacked')
    if (!stamp.exists()) {
        dir.deleteDir()
        unzip(a.file, dir)
        def res = new File(dir, 'res')
        if (res.exists()) rewriteRes(res)
        stamp.text = a.file.path
    }
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) {
        // an AAR without code still needs a file on the class path
        new java.util.zip.ZipOutputStream(new FileOutputStream(classes)).close()
    }
    a.file = classes
    a.artifactHandler = jarHandler
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) {
        def m = manifest.text =~ /package="([^"]+)"/
        if (m.find()) packages << m.group(1)
    }
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) resDirs << res
}

def run = { List cmd ->
    def p = new ProcessBuilder(cmd.collect { it.toString() }).redirectErrorStream(true).start()
    def out = p.inputStream.text
    if (p.waitFor() != 0) throw new RuntimeException("${cmd[0]} failed:\n${out}")
    out
}

// Jars with Kotlin metadata newer than the compiler reads.
def strip = (props['strip.kotlin.modules'] ?: '').split(/\s+/).findAll { it } as Set
def stripDir = new File(target, 'stripped')
project.artifacts.each { a ->
    if (!(a.artifactId in strip) || !a.file.name.endsWith('.jar')) return
    stripDir.mkdirs()
    def copy = new File(stripDir, "${a.artifactId}-${a.version}.jar")
    if (!copy.exists()) {
        Files.copy(a.file.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING)
        def names = new ZipFile(copy).withCloseable { z -> z.entries().collect { it.name }.findAll { it ==~ /META-INF\/[^\/]*\.kotlin_module/ } }
        if (names) run(['zip', '-q', '-d', copy.path] + names)
    }
    a.file = copy
}

// The sources in the build.
def srcMain = new File(base, 'src/main/java').toPath()
def srcOut = new File(target, 'src-main')
srcOut.deleteDir()
def leftOut = (session.userProperties['left.out'] ?: props['left.out'] ?: '').split(/\s+/).findAll { it }.collect { FileSystems.default.getPathMatcher("glob:$it") }
Files.walk(srcMain).filter { Files.isRegularFile(it) }.each { Path p ->
    def rel = srcMain.relativize(p)
    if (leftOut.any { it.matches(rel) }) return
    def dest = srcOut.toPath().resolve(rel.toString())
    Files.createDirectories(dest.parent)
    Files.copy(p, dest)
}

// R classes and resources.
def rOut = new File(target, 'generated-sources/r')
rOut.deleteDir()
rOut.mkdirs()
def apk = new File(target, 'resources.ap_')
def extra = (['cz.jalmevel.et_kutils', 'cz.jalmevel.et_gallery', 'cz.jalmevel.et_importer', 'cz.norvolix.app'] + packages).unique() - ['cz.jalmevel.cityguide']
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', new File(base, 'src/main/AndroidManifest.xml'), '-I', props['framework.res'],
           '-S', new File(base, 'src/main/res')]
resDirs.each { cmd += ['-S', it] }
def assets = new File(base, 'src/main/assets')
if (assets.exists()) cmd += ['-A', assets]
cmd += ['--extra-packages', extra.join(':'), '-J', rOut, '-F', apk,
        '--min-sdk-version', '21', '--target-sdk-version', '29']
run(cmd)
project.addCompileSourceRoot(rOut.path)
project.addCompileSourceRoot(new File(base, 'stubs').path)

// kapt: the annotation processors (Room, Moshi codegen, TikXml) with their dependencies, as compiler plugin options
// for the pom's kapt execution.
def repoSystem = session.container.lookup(org.eclipse.aether.RepositorySystem)
def collect = new org.eclipse.aether.collection.CollectRequest()
props['kapt.processors'].split(/\s+/).findAll { it }.each {
    collect.addDependency(new org.eclipse.aether.graph.Dependency(new org.eclipse.aether.artifact.DefaultArtifact(it), 'runtime'))
}
// TikXml's processor asks for Kotlin 1.1.0, whose parent pom the registry no longer serves: the build's Kotlin instead.
collect.managedDependencies = ['kotlin-stdlib', 'kotlin-reflect'].collect {
    new org.eclipse.aether.graph.Dependency(new org.eclipse.aether.artifact.DefaultArtifact("org.jetbrains.kotlin:$it:${props['kotlin.version']}"), 'runtime')
}
collect.repositories = project.remoteProjectRepositories
def processorJars = repoSystem.resolveDependencies(session.repositorySession,
        new org.eclipse.aether.resolution.DependencyRequest(collect, null)).artifactResults*.artifact*.file
def kaptDir = { String name -> new File(target, name).path }
def kaptOptions = ["aptMode=stubsAndApt", "sources=${kaptDir('generated-sources/kapt')}", "classes=${kaptDir('kapt/classes')}",
                   "stubs=${kaptDir('kapt/stubs')}", "incrementalData=${kaptDir('kapt/incremental')}", "correctErrorTypes=true"] +
        processorJars.collect { "apclasspath=${it.path}" }
props['kapt.args'] = kaptOptions.collect { "plugin:org.jetbrains.kotlin.kapt3:$it" }.join(',')

// Robolectric's configuration.
def testConfig = new File(target, 'test-classes/com/android/tools/test_config.properties')
testConfig.parentFile.mkdirs()
testConfig.text = "android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}\n" +
        "android_resource_apk=${apk.path}\n" +
        "android_custom_package=cz.jalmevel.cityguide\n"
log.info("android-prepare: ${resDirs.size()} AAR resource folders, R for ${extra.size() + 1} packages")
