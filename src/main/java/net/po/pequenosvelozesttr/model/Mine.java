/*
 * Handles a mine that a Car launches at its own position and that removes itself after its
 * lifetime, freeing its pool slot for reuse. Each update lets it fall under gravity until landed,
 * arms it at age 15 and alternates batched after age 900. Kind 1 grows and lasts 150 ticks, kind 0
 * lasts 990.
 */
package net.po.pequenosvelozesttr.model;

import net.po.enceladus.scene.SceneNode;

public final class Mine extends SceneNode {
   public boolean active = false;
   public boolean armed = false;
   public boolean landed = false;
   public int age = 0;
   public int weaponKind = 0;
   /**
    * Set by launch: 990 for kind 0, 150 for kind 1; other kinds keep the previous value.
    */
   private int lifetime = 990;
   /**
    * heightScale is read after the SceneNode constructor has run, since superclass construction
    * precedes field initialisers.
    */
   public float scale = this.heightScale;

   public Mine() {
      super(0.0F, 0.0F, 0.0F);
   }

   public final void update() {
      ++this.age;
      if (!this.landed) {
         this.rotationX = (float)(this.rotationX - 0.018D);
         this.posY += this.rotationX;
      }

      if (this.age == 15) {
         this.armed = true;
      }

      // Only kind 0 lives long enough for this.
      if (this.age > 900) {
         this.batched = (this.age - 900) / 15 % 2 == 0;
      }

      if (this.weaponKind == 1 && this.age > 45 && this.age < 140) {
         // Kind 1 grows between ages 46 and 139, reaching 10.4 times heightScale at 139.
         this.scale = this.heightScale * (1.0F + ((float)this.age - 45.0F) * 0.1F);
      }

      // A kind 0 mine is cleared at age 991, a kind 1 mine at 151.
      if (this.age > this.lifetime) {
         this.active = false;
         this.armed = false;
         this.batched = false;
         this.age = 0;
      }

   }

   public final void launch(Car owner, int kind) {
      this.active = true;
      this.armed = false;
      this.landed = false;
      this.batched = true;
      this.scale = this.heightScale;
      this.weaponKind = kind;
      if (kind == 0) {
         this.lifetime = 990;
      }

      if (kind == 1) {
         this.lifetime = 150;
      }

      this.posX = owner.posX;
      this.posY = owner.posY;
      this.posZ = owner.posZ;
      this.rotationX = 0.0F;
      this.age = 0;
   }
}
