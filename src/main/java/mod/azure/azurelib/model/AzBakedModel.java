package mod.azure.azurelib.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

/**
 * A model's bones, built in code from its top-level bones.
 */
public final class AzBakedModel {

	private final List<AzBone> topLevelBones;
	private final Map<String, AzBone> bonesByName = new LinkedHashMap<>();
	private final UUID id = UUID.randomUUID();

	public AzBakedModel(AzBone... topLevelBones) {
		this.topLevelBones = Collections.unmodifiableList(Arrays.asList(topLevelBones.clone()));
		this.topLevelBones.forEach(this::index);
	}

	private void index(AzBone bone) {
		this.bonesByName.put(bone.getName(), bone);
		bone.getChildBones().forEach(this::index);
	}

	/** The model's identity, which the hitbox capture fits its boxes against. */
	public UUID getId() {
		return this.id;
	}

	@Nullable
	public AzBone getBoneOrNull(String name) {
		return this.bonesByName.get(name);
	}

	/** Every bone by name, parents before their children. */
	public Map<String, AzBone> getBonesByName() {
		return Collections.unmodifiableMap(this.bonesByName);
	}

	public List<AzBone> getTopLevelBones() {
		return this.topLevelBones;
	}
}
