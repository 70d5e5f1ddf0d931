#version 330

uniform sampler2D InSampler;

layout(std140) uniform PinkConfig {
    vec4 Tint;
};

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec4 color = texture(InSampler, texCoord);
    float luma = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    float tintLuma = max(dot(Tint.rgb, vec3(0.299, 0.587, 0.114)), 0.001);
    vec3 tinted = min(Tint.rgb * (luma / tintLuma), vec3(1.0));
    fragColor = vec4(mix(color.rgb, tinted, Tint.a), color.a);
}
